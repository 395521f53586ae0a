/*
 * Stand-in for the face-verification SDK (com.alipay.face.api.ZIMFacadeBuilder): builds the
 * plain ZIMFacade stand-in.
 */
package com.alipay.face.api;

import android.content.Context;

public class ZIMFacadeBuilder {

    public static ZIMFacade create(Context context) {
        return new ZIMFacade(context);
    }
}
