package com.quaveza.gcenter.sdk.entities;

/**
 * The signed-in user as the game gets it in loginCallBack.
 */
public class GCUserInfo {
    public String ticket;
    public String platform;
    public String uid;
    public String nickname;
    public String token;
    public String gToken;

    @Override
    public String toString() {
        // token and gToken are left out, so logging this object does not print them.
        return "GCUserInfo{ticket='" + ticket + "', platform='" + platform + "', uid='" + uid
                + "', nickname='" + nickname + "'}";
    }
}
