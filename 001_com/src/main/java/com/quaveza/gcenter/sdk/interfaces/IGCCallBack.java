package com.quaveza.gcenter.sdk.interfaces;

import com.quaveza.gcenter.sdk.entities.GCUserInfo;

/**
 * The game's callback for init, sign-in, exit and logout. States: -2000 not initialised;
 * 3000 signed in, 3001 sign-in failed; 4000 logged out, 4001 logout failed.
 */
public interface IGCCallBack {
    void initCallBack(int state, String resp);

    /**
     * Read gcUserInfo only with state 3000; with 3001, resp holds the reason.
     */
    void loginCallBack(int state, String resp, GCUserInfo gcUserInfo);

    void exitCallBack(int state, String resp);

    void logoutCallBack(int state, String resp);
}
