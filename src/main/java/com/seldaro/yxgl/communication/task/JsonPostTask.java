/*
 * Sends a RequestBody as a POST through OkHttp. The reply is decoded with OkHttpUtils.DecString,
 * and the resulting JSON text goes to the callback handler as code 1. Code 3 is sent for a missing
 * URL, an I/O failure, or a decoded reply that is not JSON.
 */
package com.seldaro.yxgl.communication.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.seldaro.common.OkHttpUtils;
import com.seldaro.common.Utils;
import com.seldaro.common.YSXUtils;
import com.seldaro.yxgl.communication.RestMsg;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

public class JsonPostTask extends Task {

    public JsonPostTask(RestMsg msg) {
        super(msg);
    }

    private boolean checkRestMsg() {

        boolean c = false;
        if ((msg != null) && (msg.getCallBackHandler() != null)) {
            if (TextUtils.isEmpty(msg.getUrl())) {
                sendHttpError(msg.getAction(), null, msg.getCallBackHandler());
            } else {
                c = true;
            }
        }

        return c;
    }

    private void sendHttpError(Object obj, Bundle data, Handler callbackHandler) {

        if (callbackHandler != null) {
            Message messageObj = callbackHandler.obtainMessage(3);
            messageObj.obj = obj;
            messageObj.setData(data);
            messageObj.sendToTarget();
        }
    }

    @Override
    public void run() {
        if (checkRestMsg()) {
            // If the message's object is not a RequestBody, the task stops after a debug log and
            // sends no message to the callback handler.
            if (!(msg.getObject() instanceof RequestBody)) {
                Utils.debug("!!!!! error param " + msg.getAction());
                return;
            }
            RequestBody requestBody = (RequestBody) msg.getObject();
            Request request = new Request.Builder().url(msg.getUrl()).post(requestBody).build();
            Response response;
            try {
                response = OkHttpUtils.execute(request);
                ResponseBody mEntity = null;
                // A null response, a null body or an empty body text also end the task without any
                // message to the handler.
                if (!(response == null)) {
                    mEntity = response.body();
                }
                if (mEntity != null) {
                    // string() reads the whole body into memory, and it can be called only once
                    // per response.
                    String toParseData = mEntity.string();
                    if (!TextUtils.isEmpty(toParseData)) {
                        String resultGson = OkHttpUtils.DecString(toParseData);
                        if (!YSXUtils.isJson(resultGson)) {
                            sendHttpError(msg.getAction(), null, msg.getCallBackHandler());
                        } else {
                            // obj carries the decoded JSON as a String, whereas GetTask sends a
                            // protobuf object. arg1 holds the action and arg2 the request id.
                            Message messageObj = msg.getCallBackHandler().obtainMessage(1);
                            messageObj.obj = resultGson;
                            messageObj.arg1 = msg.getAction();
                            messageObj.arg2 = msg.getRequestId();
                            messageObj.sendToTarget();
                        }
                    }
                }
            } catch (IOException e) {
                // Only IOException is caught, and it is reported as code 3.
                e.printStackTrace();
                sendHttpError(msg.getAction(), null, msg.getCallBackHandler());
            }

        }

    }
}
