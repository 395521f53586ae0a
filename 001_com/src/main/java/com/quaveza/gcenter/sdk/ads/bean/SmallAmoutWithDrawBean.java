package com.quaveza.gcenter.sdk.ads.bean;

/**
 * 小额提现广告任务参数，转成 JSON 后交给广告 SDK 的任务页
 */
public class SmallAmoutWithDrawBean {

    /**
     * There are no getters, so values leave only by conversion; if that works by field name,
     * renaming a field renames its JSON key.
     */
    private String adslotid;
    private String pkgname;
    /**
     * Unset int flags are 0 and unset strings null.
     */
    private int holdUnfinishedTask;
    private int unlimitedReq;
    private String channel;
    private TipsBean tips;

    public void setAdslotid(String adslotid) {
        this.adslotid = adslotid;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public void setHoldUnfinishedTask(int holdUnfinishedTask) {
        this.holdUnfinishedTask = holdUnfinishedTask;
    }

    public void setUnlimitedReq(int unlimitedReq) {
        this.unlimitedReq = unlimitedReq;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setTips(TipsBean tips) {
        this.tips = tips;
    }

    /**
     * 任务页上展示的文案
     */
    public static class TipsBean {
        /**
         * TipsBean has its own pkgname, separate from the outer one.
         */
        private String pkgname;
        private String active_name;
        private String active_name2;
        private String title_tip;
        private String play_tip;
        private String install_tip;
        private String download_tip;
        private String activeRuleContent;

        public void setPkgname(String pkgname) {
            this.pkgname = pkgname;
        }

        public void setActive_name(String active_name) {
            this.active_name = active_name;
        }

        public void setActive_name2(String active_name2) {
            this.active_name2 = active_name2;
        }

        public void setTitle_tip(String title_tip) {
            this.title_tip = title_tip;
        }

        public void setPlay_tip(String play_tip) {
            this.play_tip = play_tip;
        }

        public void setInstall_tip(String install_tip) {
            this.install_tip = install_tip;
        }

        public void setDownload_tip(String download_tip) {
            this.download_tip = download_tip;
        }

        public void setActiveRuleContent(String activeRuleContent) {
            this.activeRuleContent = activeRuleContent;
        }
    }
}
