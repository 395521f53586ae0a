/*
 * Stand-in for the face-verification SDK (com.alipay.face.api.ZIMResponse): one verification result.
 */
package com.alipay.face.api;

public class ZIMResponse {
    public int code;
    public String reason;
    public String msg;
}
