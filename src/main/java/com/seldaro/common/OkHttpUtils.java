/*
 * Builds and runs HTTP requests with one shared OkHttpClient that has a 15 s connect and 30 s read
 * timeout. Callers fill a form or multipart builder through addParams, which merges their
 * parameters with device and app fields, then run the request with execute and clean the response
 * text with DecString.
 */
package com.seldaro.common;

import android.content.Context;
import android.os.Build;

import com.seldaro.yxgl.lib.image.DeviceUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * YSX 接口的 okhttp 请求：拼参数（带公共参数）、同步执行、处理回包
 */
public class OkHttpUtils {

    private static final OkHttpClient sClient = new OkHttpClient();

    static {
        sClient.setConnectTimeout(15, TimeUnit.SECONDS);
        sClient.setReadTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * 表单：先加调用方的参数（值为 null 的不加），再加公共参数
     */
    public static void addParams(Context context, FormEncodingBuilder builder, HashMap<String, String> params) {
        // Common parameters are put after the caller's, so a caller key such as "buildversion" is
        // replaced by the computed value.
        for (Map.Entry<String, String> entry : withCommonParams(context, params).entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
    }

    /**
     * multipart 表单：参数同上，file 作为名为 fileKey 的文件段
     */
    public static void addParams(Context context, MultipartBuilder builder, HashMap<String, String> params,
            File file, String fileKey) {
        // Sets the multipart/form-data type, which the text fields and file part below rely on.
        builder.type(MultipartBuilder.FORM);
        for (Map.Entry<String, String> entry : withCommonParams(context, params).entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        // With no file, only the text fields are sent; the file is sent as
        // application/octet-stream under its own name.
        if (file != null) {
            builder.addFormDataPart(fileKey, file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
    }

    public static Response execute(Request request) throws IOException {
        // Blocks the calling thread until the response headers arrive or a timeout fires; the
        // caller must close the Response.
        return sClient.newCall(request).execute();
    }

    /**
     * 去掉回包开头的 BOM 和首尾空白，便于按 JSON 解析
     */
    public static String DecString(String str) {
        if (str.startsWith("\uFEFF")) {
            str = str.substring(1);
        }
        return str.trim();
    }

    private static HashMap<String, String> withCommonParams(Context context, HashMap<String, String> params) {
        HashMap<String, String> all = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with null values are dropped, so they never reach the builders.
            if (entry.getValue() != null) {
                all.put(entry.getKey(), entry.getValue());
            }
        }
        // Stays 0 if the package lookup throws, so the request is still built.
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        all.put("buildversion", String.valueOf(version));
        all.put("systemversion", String.valueOf(Build.VERSION.RELEASE));
        all.put("hw_machine", String.valueOf(Build.MODEL));
        all.put("devicetoken", DeviceUtils.getDeviceId(context));
        return all;
    }
}
