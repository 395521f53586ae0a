/*
 * Exposes one fixed md5 hex string as a public static constant.
 */
package com.telvovex.na.test;

/**
 * 当前应用支持的内部SDK文件md5签名
 */
public class InnerSDKMd5 {
    public static final String md5 = "0b4deaac88b3049e3d0db4d253371ee9";
}
