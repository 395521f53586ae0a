package com.telmenia.util;

/**
 * The result of a payment for the game side: status (200 ok, 201 cancelled, 500 failed), a tip
 * for the user and the order it belongs to. Marked as type 1.
 */
public class EventPay extends EventBase {
    private int result = 0;
    private String tips = "";
    private int uid = 0;
    private int gid = 0;
    private int price = 0;
    private int payType = 0;
    private String outTradeNO = "";
    private String goodsName = "";
    private String goodsDesc = "";
    private String payResult = "";
    private int give = 0;

    /**
     * Each call overwrites every field and marks the event as type 1.
     */
    public void setInfo(int result, String tips, int uid, int gid, int price, int payType,
                        String outTradeNO, String goodsName, String goodsDesc, String payResult, int give) {
        this.result = result;
        this.tips = tips;
        this.uid = uid;
        this.gid = gid;
        this.price = price;
        this.payType = payType;
        this.outTradeNO = outTradeNO;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
        this.payResult = payResult;
        this.give = give;

        setEventType(1);
    }

    public int getResult() {
        return result;
    }

    public String getTips() {
        return tips;
    }

    public int getUid() {
        return uid;
    }

    public int getGid() {
        return gid;
    }

    public int getPrice() {
        return price;
    }

    public int getPayType() {
        return payType;
    }

    public String getOutTradeNO() {
        return outTradeNO;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public String getPayResult() {
        return payResult;
    }

    public int getGive() {
        return give;
    }

    @Override
    public String toString() {
        // Only the first seven fields are joined; goods name, description, pay result and give are
        // left out. Example: 200, "ok", uid 7, gid 3, price 600, payType 1, order "A1" give
        // "200#ok#7#3#600#1#A1".
        return result + "#" + tips + "#" + uid + "#" + gid + "#" + price + "#" + payType + "#" + outTradeNO;
    }
}
