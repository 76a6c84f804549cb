/*
 * Performs blocking HTTP requests over HttpURLConnection and returns the full response body as
 * bytes. Both request methods go through open, which applies the timeouts, and readBody, which
 * rejects any status other than 200 and drains the stream. The connection is disconnected in
 * finally. GET reports failure by throwing HttpExecutorException, while POST logs the failure and
 * returns null, so callers must handle both styles.
 */
package com.seldaro.yxgl.communication;

import com.seldaro.common.Utils;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP GET/POST returning the whole response body; run it on a worker thread.
 */
public class HttpClientExecutor {

    /**
     * Timeouts in milliseconds: 15 s to connect and 30 s for each read.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Eagerly created singleton whose only fields are static constants, so one instance can serve
     * every caller.
     */
    private static final HttpClientExecutor mInstance = new HttpClientExecutor();

    /**
     * Wraps the IOException from a GET so that the original cause stays attached.
     */
    public static class HttpExecutorException extends Exception {
        public HttpExecutorException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private HttpClientExecutor() {
    }

    public static HttpClientExecutor getInstance() {
        return mInstance;
    }

    /**
     * A connection failure or a status other than 200 throws, with the action in the message.
     */
    public byte[] executeGet(String url, int action) throws HttpExecutorException {
        HttpURLConnection conn = null;
        try {
            // No request method is set, so the connection uses HttpURLConnection's default, GET.
            conn = open(url);
            return readBody(conn);
        } catch (IOException e) {
            throw new HttpExecutorException("action " + action + ", GET " + url + " failed", e);
        } finally {
            // conn is still null when new URL or openConnection throws, hence the check before
            // disconnecting.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sends params as a UTF-8 form body. Returns null on any failure.
     */
    public byte[] executePost(String url, List<NameValuePair> params, List<Header> headers) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // This is set before the custom headers, so a header named Content-Type in headers
            // replaces it.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (headers != null) {
                for (Header header : headers) {
                    conn.setRequestProperty(header.getName(), header.getValue());
                }
            }
            StringBuilder sb = new StringBuilder();
            // Builds name=value pairs joined by '&', with each side URL-encoded and a null value
            // sent as an empty string: [(a,"1 2"),(b,null)] becomes a=1+2&b=. A null or empty list
            // sends an empty body.
            if (params != null) {
                for (NameValuePair pair : params) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
            // The body must be written and closed before readBody asks for the response code.
            OutputStream os = conn.getOutputStream();
            os.write(sb.toString().getBytes("UTF-8"));
            os.close();
            return readBody(conn);
        } catch (Exception e) {
            // Any exception, not only an IOException, is logged and turned into a null result.
            Utils.debug("post exception, url:" + url + ", " + e.toString());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    private byte[] readBody(HttpURLConnection conn) throws IOException {
        // Every status other than 200, including other 2xx codes such as 204, becomes an
        // IOException. GET rethrows it wrapped, and POST turns it into null.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("http status " + code);
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the stream in 8 KB chunks until read returns -1, so the whole body is held in
            // memory.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            // Closing in finally releases the stream even when a read fails.
            in.close();
        }
    }
}
