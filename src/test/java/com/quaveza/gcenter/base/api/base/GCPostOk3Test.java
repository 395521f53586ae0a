package com.quaveza.gcenter.base.api.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GCPostOk3Test {

    /**
     * Single-element arrays let the anonymous callback hand results back to the test method.
     */
    private final String[] result = new String[1];
    private final boolean[] onMain = new boolean[1];

    private void post(String url) throws InterruptedException {
        // Cleared so the wait below ends only on this call's answer. An empty string also ends it.
        result[0] = null;
        GCPostOk3.doPost(url, "{\"version\":\"1.0.0\"}", null, new GCPostOk3.PostCallback() {
            @Override
            public void onCallback(String body) {
                result[0] = body;
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        // Up to 500 rounds of 10 ms, about 5 s. Each round idles the main looper so a callback
        // posted there can run.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void doPost_bodyOnMainThread_emptyOnFailure() throws Exception {
        UpdateServer server = UpdateServer.get();
        server.start();
        server.reset();
        server.setPackage("1.2.0", "120", new byte[16]);
        post(server.getBaseUrl() + "/update/check");
        assertTrue(result[0], result[0].contains("\"update\":1"));
        assertTrue(onMain[0]);
        assertEquals("POST", server.getRequests().get(0).method);

        // Binds an ephemeral port and frees it again, so the post goes to a port with nothing
        // listening. That failure must still answer "" on the main thread.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        post("http://127.0.0.1:" + port + "/update/check");
        assertEquals("", result[0]);
        assertTrue(onMain[0]);
    }
}
