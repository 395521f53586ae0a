/*
 * Stand-in for the heytap push SDK's CommandMessage (obfuscated name c.b): what a push service is handed.
 */
package com.heytap.mcssdk.c;

public class b {
    private String content;

    public b(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "CommandMessage{content=" + content + "}";
    }
}
