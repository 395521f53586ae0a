/*
 * Stand-in for the face-verification SDK (com.alipay.face.api.ZIMCallback): the result callback.
 */
package com.alipay.face.api;

public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
