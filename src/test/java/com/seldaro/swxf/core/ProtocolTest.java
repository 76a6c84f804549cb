/*
 * Sends a real request built by HttpHelper to the test server and checks the parsed reply, using a
 * name chosen so that its Base64 form on the wire contains a '+'. The reply helper is also used by
 * other tests to turn any asynchronous HttpHelper call into the first Message its handler
 * receives.
 */
package com.seldaro.swxf.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seldaro.swxf.AppTest;
import com.seldaro.yxgl.communication.HttpHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import CSProtocol.CSProto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A request as HttpHelper builds it, through SendMessageHelper's encoding and back through SCparser. */
public class ProtocolTest extends AppTest {

    interface Request {
        void send(Handler h);
    }

    /** Sends one request with a handler on the UI thread; returns the message the reply arrives as. */
    static Message reply(Request r) throws Exception {
        final List<Message> got = new ArrayList<Message>();
        r.send(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // The looper recycles a message once handleMessage returns, so a copy is kept
                // instead of the original.
                got.add(Message.obtain(m));
            }
        });
        // Only the first reply is returned; the assertion fails with "no reply" if none arrives
        // within waitFor's 10000 limit.
        assertTrue("no reply", waitFor(() -> !got.isEmpty(), 10000));
        return got.get(0);
    }

    @Test
    public void requestWithPlusOnTheWireIsParsed() throws Exception {
        startApp(false);
        // any three '~' bytes in a row encode to "fn5+": the data on the wire holds a '+', which must reach the server as '+'
        final String name = "~~~~~" + System.nanoTime();
        Message m = reply(h -> HttpHelper.createTag(h, name, 13));
        // The reply arrives as what 1 and arg1 1401, with the parsed AdditiveNewTagSC in obj.
        assertEquals(1, m.what);
        assertEquals(1401, m.arg1);
        CSProto.AdditiveNewTagSC sc = (CSProto.AdditiveNewTagSC) m.obj;
        assertEquals(CSProto.eCommRet.Succ, sc.getRet());
        // The server echoing the same name shows that the '+' came through encoding, transport and
        // parsing unchanged.
        assertEquals(name, sc.getData().getName());
    }
}
