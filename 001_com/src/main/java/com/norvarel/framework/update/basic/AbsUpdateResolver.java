package com.norvarel.framework.update.basic;

/**
 * 应用升级的操作
 */
public abstract class AbsUpdateResolver {

    public abstract void pause();

    /**
     * 检查更新，需在工作线程调用
     */
    public abstract void check();

    public abstract void download();

    /**
     * 按服务器下发的网络条件预下载，下载完不安装
     */
    public abstract void preload();

    /**
     * 转为后台下载：通知栏显示进度，完成后安装
     */
    public abstract void back();

    public abstract void retry();

    public abstract void install();

    /**
     * 用户看过红点后调用，下次检查时不再提示红点
     */
    public abstract void dismissRedDot(String version);
}
