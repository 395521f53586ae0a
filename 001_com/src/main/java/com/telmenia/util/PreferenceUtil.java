/*
 * Stores values in private SharedPreferences files. A generic save handles int and String values.
 * A single pending payment order lives in the "payment" file, where it can be written, read back
 * as an OrderBean, or cleared. Every write uses commit, so it has finished when the method
 * returns.
 */
package com.telmenia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmenia.pay.OrderBean;

public class PreferenceUtil {
    /**
     * Only Integer and String values are written. Any other type, or null, still commits an empty
     * edit and leaves the key unchanged.
     */
    public static void save(Context context, String updateName, String key,
                            Object value) {
        SharedPreferences sp = context.getSharedPreferences(updateName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }

        editor.commit();
    }

    /**
     * The fixed keys overwrite the earlier values, so the file holds one order at a time.
     */
    public static void saveOutTradeNO(Context context, int uid, int gid, int price,
                                      int type, String outTradeNo, String goodsName, String goodsDesc,
                                      String result, int give) {
        SharedPreferences sp = context
                .getSharedPreferences("payment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("uid", uid);
        editor.putInt("gid", gid);
        editor.putInt("price", price);
        editor.putInt("type", type);
        editor.putString("out_trade_no", outTradeNo);
        editor.putString("itemName", goodsName);
        editor.putString("itemDesc", goodsDesc);
        editor.putString("result", result);
        editor.putInt("give", give);

        editor.commit();
    }

    /**
     * Missing keys read as 0 or an empty string, so after clearOutTradeNO this returns an
     * OrderBean full of those defaults rather than null.
     */
    public static OrderBean readOutTradeNO(Context context) {
        SharedPreferences sp = context
                .getSharedPreferences("payment", Context.MODE_PRIVATE);

        OrderBean info = new OrderBean();
        info.uid = sp.getInt("uid", 0);
        info.gid = sp.getInt("gid", 0);
        info.price = sp.getInt("price", 0);
        info.type = sp.getInt("type", 0);
        info.outTradeNO = sp.getString("out_trade_no", "");
        info.goodsName = sp.getString("itemName", "");
        info.goodsDesc = sp.getString("itemDesc", "");
        info.result = sp.getString("result", "");
        info.give = sp.getInt("give", 0);

        return info;
    }

    /**
     * clear removes every key in the "payment" file, not only the order fields.
     */
    public static void clearOutTradeNO(Context context) {
        SharedPreferences sp = context
                .getSharedPreferences("payment", Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }
}
