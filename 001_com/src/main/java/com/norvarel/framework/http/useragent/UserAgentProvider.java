package com.norvarel.framework.http.useragent;

import android.os.Build;
import android.text.TextUtils;

/**
 * 本应用请求使用的User-Agent：系统的http.agent，取不到时按同样的格式由设备信息拼出
 */
public class UserAgentProvider {

    private static String userAgent;

    /**
     * Built once and cached for the life of the process. synchronized so that concurrent first
     * calls build it only once.
     */
    public static synchronized String getUserAgent() {
        if (userAgent == null) {
            String agent = System.getProperty("http.agent");
            if (TextUtils.isEmpty(agent)) {
                agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; "
                        + Build.MODEL + " Build/" + Build.ID + ")";
            }
            userAgent = clean(agent);
        }
        return userAgent;
    }

    /**
     * header里不能有控制字符和非ASCII字符
     */
    private static String clean(String agent) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < agent.length(); i++) {
            char c = agent.charAt(i);
            // Only printable ASCII (0x20 to 0x7E) is kept; every other char becomes '_'. For
            // example, a model name with one accented letter gets one '_' in its place.
            sb.append(c > '\u001f' && c < '\u007f' ? c : '_');
        }
        return sb.toString();
    }
}
