package com.quaveza.gcenter.sdk.model;

/**
 * What openWebPage shows: the page address and the title over it.
 */
public class WebPageOption {
    /**
     * Both fields are null unless the caller sets them.
     */
    public String url;
    public String title;
}
