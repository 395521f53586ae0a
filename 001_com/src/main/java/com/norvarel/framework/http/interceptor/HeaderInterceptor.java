package com.norvarel.framework.http.interceptor;

import java.io.IOException;

import com.norvarel.framework.http.basic.HttpBasicConfig;
import com.norvarel.framework.http.useragent.UserAgentProvider;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求header信息的拦截器
 */
public class HeaderInterceptor implements Interceptor {

    private HttpBasicConfig config = HttpBasicConfig.getInstance();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request origin = chain.request();
        Request.Builder builder = origin.newBuilder();
        builder.addHeader("User-Agent", UserAgentProvider.getUserAgent());

        if (!config.cookieEnabled) {
            builder.removeHeader("Cookie");
        }
        return chain.proceed(builder.build());
    }
}
