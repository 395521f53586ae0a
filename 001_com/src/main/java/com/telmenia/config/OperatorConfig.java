/*
 * Shared carrier codes in two forms: ints 1 to 3 with 0 for unknown, and matching two-letter
 * strings for the three known carriers.
 */
package com.telmenia.config;

public class OperatorConfig {

    public static final int OPERATOR_YIDONG = 1;   // 移动
    public static final int OPERATOR_LIANTONG = 2; // 联通
    public static final int OPERATOR_DIANXIN = 3;  // 电信

    public static final String OPERATOR_YIDONG_STR = "yd";   // 移动
    public static final String OPERATOR_LIANTONG_STR = "lt"; // 联通
    public static final String OPERATOR_DIANXIN_STR = "dx";  // 电信

    public static final int OPERATOR_UNKNOWN = 0;  // 未知
}
