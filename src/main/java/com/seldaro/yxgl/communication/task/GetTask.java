/*
 * Runs one GET request on a worker thread and reports the result to the message's callback handler
 * using message codes. Code 1 carries a parsed reply, 3 means a missing URL or a network failure,
 * and 4 means a reply that could not be decoded. The action number picks the reply format. A
 * negative action means plain JSON text, which is given to the app engine's receive message
 * handler. Any other action means Base64 text holding a protobuf message, which SCparser builds.
 */
package com.seldaro.yxgl.communication.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.protobuf.GeneratedMessageLite;
import com.seldaro.common.Base64Coder;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpClientExecutor;
import com.seldaro.yxgl.communication.RestMsg;
import com.seldaro.yxgl.engine.AppEngine;

import org.json.JSONTokener;

public class GetTask extends Task {

    public GetTask(RestMsg msg) {
        super(msg);
    }

    /**
     * Returns true only when the message and its callback handler exist and the URL is non-empty.
     * A null message or null handler gives false with no report, because there is no handler to
     * report to. An empty URL reports code 3.
     */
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

    @Override
    public void run() {

        if (checkRestMsg()) {
            byte[] byteArrayResponse = null;
            try {
                Utils.debug("get request action:" + msg.getAction());
                byteArrayResponse = HttpClientExecutor.getInstance().executeGet(
                        msg.getUrl(),
                        msg.getAction());
                // A null body is treated like a network failure: the task reports code 3 and ends
                // before any parsing.
                if (null == byteArrayResponse) {
                    Utils.debug("byteArrayResponse is null");
                    sendHttpError(msg.getAction(), null, msg.getCallBackHandler());
                    return;
                } else {
                    Utils.debug("byteArrayResponse.lenght:" + byteArrayResponse.length);
                }
            } catch (HttpClientExecutor.HttpExecutorException e) {
                Utils.debug("get repsonse exception");
                e.printStackTrace();
                sendHttpError(msg.getAction(), null, msg.getCallBackHandler());
                return;
            }

            Handler handler = msg.getCallBackHandler();
            // On success, a negative action never uses the callback, because the JSON goes
            // straight to the receive message handler. The callback hears only about a failure, as
            // code 5.
            if (msg.getAction() < 0) {
                try {
                    String s = new String(byteArrayResponse, "utf-8");
                    JSONTokener jsonParser = new JSONTokener(s.trim());
                    AppEngine.getInstance().getReceiveMessageHandler().parseMsg(jsonParser, msg.getAction());
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(5);
                }
            } else {
                try {
                    String s = new String(byteArrayResponse, "utf-8");
                    // This is the first of two decoding steps: the UTF-8 text is Base64-decoded
                    // back to bytes. If that fails, the task reports code 4 and stops.
                    byteArrayResponse = Base64Coder.decode(s);
                } catch (Exception e) {
                    Utils.debug("convert byte to GBK exception, " + e.toString());
                    sendParseError(msg.getAction(), null, msg.getCallBackHandler());
                    return;
                }
                try {
                    int action = msg.getAction();
                    GeneratedMessageLite sc = SCparser.parse(action, byteArrayResponse);
                    if (null != sc) {
                        // On success, obj holds the protobuf object, arg1 the action and arg2 the
                        // request id. This lets one handler match each reply to the request that
                        // caused it.
                        Message messageObj = handler.obtainMessage(1);
                        messageObj.obj = sc;
                        messageObj.arg1 = action;
                        messageObj.arg2 = msg.getRequestId();
                        messageObj.sendToTarget();
                    } else {
                        sendParseError(msg.getAction(), null, msg.getCallBackHandler());
                        Utils.debug("sc is null");
                    }
                } catch (Exception e) {
                    Utils.toastDebugMsg("parse message exception. " + e.toString());
                    e.printStackTrace();
                    sendParseError(msg.getAction(), null, msg.getCallBackHandler());
                }
            }
        }
    }

    /**
     * The action is boxed as an Integer into obj, so the handler can tell which request failed.
     * data is null in every call within this class.
     */
    private void sendHttpError(Object obj, Bundle data, Handler callbackHandler) {

        if (callbackHandler != null) {
            Message messageObj = callbackHandler.obtainMessage(3);
            messageObj.obj = obj;
            messageObj.setData(data);
            messageObj.sendToTarget();
        }
    }

    private void sendParseError(Object obj, Bundle data, Handler callbackHandler) {

        if (callbackHandler != null) {
            Message messageObj = callbackHandler.obtainMessage(4);
            messageObj.obj = obj;
            messageObj.setData(data);
            messageObj.sendToTarget();
        }
    }
}
