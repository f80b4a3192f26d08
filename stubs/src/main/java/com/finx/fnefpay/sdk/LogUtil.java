/** Stand-in for the Fujian rural commercial bank's payment SDK (com.finx.fnefpay.sdk), which cannot be had: its log. */
package com.finx.fnefpay.sdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {

    private static final Logger log = LoggerFactory.getLogger("fnefpay-sdk");

    public static void writeLog(String msg) {
        log.info(msg);
    }
}
