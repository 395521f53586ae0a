/*
 * Stand-in for the heytap push SDK's AppMessage (obfuscated name c.a): what a push service is handed.
 */
package com.heytap.mcssdk.c;

public class a {
    private String content;

    public a(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "AppMessage{content=" + content + "}";
    }
}
