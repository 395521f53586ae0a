package com.norvarel.framework.http.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.http.basic.HttpBasicConfig;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.Method;
import com.norvarel.framework.http.napi.NAPIModule;
import com.norvarel.framework.http.napi.handler.StringRequestHandler;
import com.norvarel.framework.http.useragent.UserAgentProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeaderInterceptorTest {

    @After
    public void tearDown() {
        // cookieEnabled lives on a shared singleton, so it is restored for the tests that follow.
        HttpBasicConfig.getInstance().cookieEnabled = true;
    }

    private UpdateServer.Received get() {
        UpdateServer server = UpdateServer.get();
        server.start();
        // The server is shared across tests, so reset clears earlier requests and get(0) below is
        // this call.
        server.reset();
        List<NameValueUtils.NameValuePair> params = new ArrayList<>();
        params.add(new NameValueUtils.NameValuePair("version", "1.0.0"));
        // An array so the anonymous handler can write the status.
        final int[] status = {0};
        // The status is asserted right after exec, so this call must deliver onSuccess before
        // returning.
        NAPIModule.napi().exec(Method.Get, server.getBaseUrl() + "/update/check",
                Collections.singletonMap("Cookie", "sid=42"), params, new StringRequestHandler() {
                    public void onSuccess(HttpRequest request, int code, String body) {
                        status[0] = code;
                    }

                    public void onFailed(HttpRequest request, String message, Throwable e) {
                    }

                    public void onCancel(HttpRequest request) {
                    }
                });
        assertEquals(200, status[0]);
        UpdateServer.Received received = server.getRequests().get(0);
        assertEquals("1.0.0", received.query.get("version"));
        // The User-Agent is checked on every call, with cookies on and off alike.
        assertEquals(UserAgentProvider.getUserAgent(), received.headers.getFirst("User-Agent"));
        return received;
    }

    @Test
    public void addsUserAgent_dropsCookieOnlyWhenCookiesOff() {
        assertEquals("sid=42", get().headers.getFirst("Cookie"));
        HttpBasicConfig.getInstance().cookieEnabled = false;
        assertNull(get().headers.getFirst("Cookie"));
    }
}
