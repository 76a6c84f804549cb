/*
 * Holds the parameters of one queued request together with the Handler that its reply goes to. The
 * constructors fix every field except requestId, which is assigned later through setRequestId.
 */
package com.seldaro.yxgl.communication;

import android.os.Handler;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

import java.util.List;

/**
 * One queued request: what to send, and the handler the reply goes to.
 */
public class RestMsg {

    /**
     * Identifier of the request kind. Its meaning is left to the code that sends and parses the
     * request.
     */
    private int action;
    private String url;
    private List<NameValuePair> params;
    private List<Header> headers;
    private Handler callBackHandler;
    /** request body (RequestBody) or the ITOImage to fill */
    private Object object;
    /**
     * Neither constructor sets this field, so it is 0 until setRequestId is called.
     */
    private int requestId;

    /**
     * Shortcut for a request without extra headers. headers is stored as null.
     */
    public RestMsg(int action, String url, List<NameValuePair> params, Handler callBackHandler, Object object) {
        this(action, url, params, null, callBackHandler, object);
    }

    public RestMsg(int action, String url, List<NameValuePair> params, List<Header> headers,
            Handler callBackHandler, Object object) {
        this.action = action;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.callBackHandler = callBackHandler;
        this.object = object;
    }

    public int getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public Handler getCallBackHandler() {
        return callBackHandler;
    }

    public Object getObject() {
        return object;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }
}
