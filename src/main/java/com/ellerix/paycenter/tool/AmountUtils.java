/*
 * Converts fen amounts to yuan strings.
 */
package com.ellerix.paycenter.tool;

import java.math.BigDecimal;

/**
 * 金额换算
 */
public class AmountUtils {

    /** 分转元, 两位小数: 1000 -> "10.00" */
    public static String changeF2Y(Integer fen) {
        // For example, 5 gives "0.05" and -150 gives "-1.50". A null input throws
        // NullPointerException.
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toString();
    }
}
