package com.quaveza.gcenter.sdk;

/**
 * 接入方在 GameApplication.getGCParams() 中提供的应用参数，由 Builder 构建。
 */
public class GCParams {
    /**
     * Only the constructor sets these and there are no setters, so a built GCParams does not
     * change.
     */
    private String appId;
    private String accountId;
    private String clientId;
    private String nativeId;
    private String versionId;
    private String appNameEn;
    private String umAppKey;
    private String bugLyAppId;

    /**
     * Values are copied at build time; later Builder calls do not reach objects already built.
     */
    private GCParams(Builder builder) {
        this.appId = builder.appId;
        this.accountId = builder.accountId;
        this.clientId = builder.clientId;
        this.nativeId = builder.nativeId;
        this.versionId = builder.versionId;
        this.appNameEn = builder.appNameEn;
        this.umAppKey = builder.umAppKey;
        this.bugLyAppId = builder.bugLyAppId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getNativeId() {
        return nativeId;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getAppNameEn() {
        return appNameEn;
    }

    public String getUMAppKey() {
        return umAppKey;
    }

    public String getBugLyAppId() {
        return bugLyAppId;
    }

    public static class Builder {
        /**
         * Defaults are "" so unset fields never read as null; an explicit setX(null) still stores
         * null.
         */
        private String appId = "";
        private String accountId = "";
        private String clientId = "";
        private String nativeId = "";
        private String versionId = "";
        private String appNameEn = "";
        private String umAppKey = "";
        private String bugLyAppId = "";

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setNativeId(String nativeId) {
            this.nativeId = nativeId;
            return this;
        }

        public Builder setVersionId(String versionId) {
            this.versionId = versionId;
            return this;
        }

        public Builder setAppNameEn(String appNameEn) {
            this.appNameEn = appNameEn;
            return this;
        }

        public Builder setUMAppKey(String umAppKey) {
            this.umAppKey = umAppKey;
            return this;
        }

        public Builder setBugLyAppId(String bugLyAppId) {
            this.bugLyAppId = bugLyAppId;
            return this;
        }

        /**
         * 是否是debug包；SDK 不按它改变行为，不保存。
         */
        public Builder setDebug(boolean debug) {
            // The argument is discarded; calling this or not gives the same GCParams.
            return this;
        }

        /**
         * Each call makes a new object, so one Builder can build several times.
         */
        public GCParams build() {
            return new GCParams(this);
        }
    }
}
