package com.norvarel.framework.update.update.model;

/**
 * 检查更新接口的返回：code为0时data有效，否则message为错误信息
 */
public class UpdateCheckDataItem {

    public int code;
    public String message;
    public UpdateDataItem data;
}
