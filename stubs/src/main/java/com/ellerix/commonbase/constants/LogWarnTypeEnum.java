/** Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: the alarm types written into the monitoring log lines. */
package com.ellerix.commonbase.constants;

public enum LogWarnTypeEnum {
    支付下单失败,
    支付通知处理失败
}
