package com.quaveza.gcenter.sdk.entities;

/**
 * One order the game asks to pay: its own order id, the goods and the amount in fen.
 */
public class GCPayInfo {
    public String orderId;
    public String goodsId;
    public String goodsName;
    /**
     * Fen: 600 is 6.00 yuan; an int allows at most 21,474,836.47 yuan.
     */
    public int amount;
    public String extra;

    @Override
    public String toString() {
        return "GCPayInfo{orderId='" + orderId + "', goodsId='" + goodsId + "', goodsName='" + goodsName
                + "', amount=" + amount + ", extra='" + extra + "'}";
    }
}
