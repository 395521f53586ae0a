/*
 * Stand-in for the WeChat Open SDK's BaseReq (com.tencent.mm.opensdk): the base of every request
 * handed to IWXAPI.sendReq.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public abstract boolean checkArgs();
}
