package com.brinotia.innotechpush.utils;

import com.google.gson.Gson;

/**
 * json 与对象的转换
 */
public class DataAnalysis {
    private static final Gson GSON = new Gson();

    /**
     * 把 json 转为 className 指定类的对象，类不存在或 json 不合法时返回 null
     */
    public static Object jsonToT(String className, String json) {
        try {
            // Returns Object, so the caller must cast to className's type.
            return GSON.fromJson(json, Class.forName(className));
        } catch (Exception e) {
            return null;
        }
    }
}
