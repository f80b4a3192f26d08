/** Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: money conversions. */
package com.ellerix.commonbase;

import java.math.BigDecimal;

public class MoneyTool {

    /** 分转元, 两位小数: "1250" -> "12.50" */
    public static String fromFenToYuan(String fen) {
        return new BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString();
    }
}
