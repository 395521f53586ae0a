/*
 * Stand-in for the heytap push SDK's SptDataMessage (obfuscated name c.e): what a push service is handed.
 */
package com.heytap.mcssdk.c;

public class e {
    private String content;

    public e(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "SptDataMessage{content=" + content + "}";
    }
}
