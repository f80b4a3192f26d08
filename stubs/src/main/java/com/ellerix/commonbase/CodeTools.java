/** Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: trade numbers. */
package com.ellerix.commonbase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

public class CodeTools {

    /** 交易号: yyyyMMddHHmmssSSS + 4 位随机数 */
    public static String GenerateTradeNo() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
                + String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
    }
}
