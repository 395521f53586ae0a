package com.norvarel.framework.update.update.model;

import java.util.List;

/**
 * 新版本信息
 */
public class UpdateDataItem {

    /**
     * 1 有更新
     */
    public int update;
    /**
     * 版本名，下载文件名的前缀
     */
    public String version;
    /**
     * 版本号，红点是否已读按它记录
     */
    public String smallVersion;
    /**
     * 提示方式：0 不提示红点，1 一直提示红点，2 只提示一次，3 提示红点并提示一次
     */
    public int displayMode;
    /**
     * 安装包的md5
     */
    public String md5;
    /**
     * 安装包地址
     */
    public String url;
    /**
     * 允许预下载的网络：1 4G，2 Wi-Fi，3 其它
     */
    public List<Integer> preload;
}
