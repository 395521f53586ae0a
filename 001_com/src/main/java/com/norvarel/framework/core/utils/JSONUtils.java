package com.norvarel.framework.core.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Tolerant JSON reads: a missing key, a null or broken document gives the empty value instead of
 * an exception.
 */
public class JSONUtils {
    private static final Gson GSON = new Gson();

    /**
     * The value under key as text ("" when absent); an object or array value comes back as its
     * JSON text, so it can be read again with these methods.
     */
    public static String getString(String json, String key) {
        JSONObject object = parse(json);
        // isNull is true both for a missing key and for a JSON null, so a null value gives ""
        // rather than the text "null" that optString would return.
        if (object == null || key == null || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }

    /**
     * The value under key as an int; 0 when absent or not a number.
     */
    public static int getInt(String json, String key) {
        JSONObject object = parse(json);
        if (object == null || key == null) {
            return 0;
        }
        // A number sent as text such as "12" is accepted too, and a fraction is cut off, so 12.7
        // gives 12.
        return object.optInt(key, 0);
    }

    /**
     * The object's fields as JSON text ("" for null).
     */
    public static String toJSON(Object object) {
        if (object == null) {
            return "";
        }
        return GSON.toJson(object);
    }

    private static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Any parse failure, including a document whose top level is an array, gives null,
            // which the callers turn into the empty value.
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
