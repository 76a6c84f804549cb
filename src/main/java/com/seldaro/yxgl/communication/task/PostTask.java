/*
 * Sends form parameters and headers as a POST. For a negative action, it parses the UTF-8 reply as
 * JSON through the app engine's receive message handler. No callback handler is used. A parse
 * failure is signalled as code 5 on the app's main handler. A null reply, or an action of zero or
 * more, produces no message at all.
 */
package com.seldaro.yxgl.communication.task;

import android.os.Handler;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpClientExecutor;
import com.seldaro.yxgl.communication.RestMsg;
import com.seldaro.yxgl.engine.AppEngine;

import org.json.JSONTokener;

public class PostTask extends Task {

    public PostTask(RestMsg msg) {
        super(msg);
    }

    @Override
    public void run() {

        // Unlike GetTask, this task checks neither the URL nor a callback handler before sending
        // the request.
        if (msg != null) {
            byte[] byteArrayResponse = HttpClientExecutor.getInstance().executePost(
                    msg.getUrl(),
                    msg.getParams(),
                    msg.getHeaders());
            if (null == byteArrayResponse) {
                Utils.debug("byteArrayResponse is null");
            } else {
                Utils.debug("byteArrayResponse.lenght:" + byteArrayResponse.length);
            }
            if ((null != byteArrayResponse) && (msg.getAction() < 0)) {
                try {
                    String s = new String(byteArrayResponse, "utf-8");
                    JSONTokener jsonParser = new JSONTokener(s.trim());
                    AppEngine.getInstance().getReceiveMessageHandler().parseMsg(jsonParser, msg.getAction());
                } catch (Exception e) {
                    Handler mainHandler = AppEngine.getInstance().getMainHandler();
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(5);
                    }
                    e.printStackTrace();
                }
            }
        }
    }
}
