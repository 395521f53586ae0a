package com.norvarel.framework.core.utils;

/**
 * 请求参数的名值对
 */
public class NameValueUtils {

    /**
     * One query parameter; NAPIModule.exec appends it to the URL as name=value.
     */
    public static class NameValuePair {
        public final String name;
        public final String value;

        public NameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
