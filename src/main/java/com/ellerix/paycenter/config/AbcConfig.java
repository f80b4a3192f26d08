/*
 * Holds the field names of Abc payment messages as constants and binds the URL to which Abc
 * payment results are sent back.
 */
package com.ellerix.paycenter.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 农业银行支付: 报文字段名, 以及支付结果通知本服务的地址 (paycenter.abc.notify-url)
 */
@Data
@Component
@ConfigurationProperties(prefix = "paycenter.abc")
public class AbcConfig {

    /**
     * These names are fixed keys of the bank's message format. Because they are static,
     * configuration binding never touches them, and renaming a value changes the key that is sent.
     */
    public static final String PayTypeID = "PayTypeID";
    public static final String OrderDate = "OrderDate";
    public static final String OrderTime = "OrderTime";
    public static final String OrderNo = "OrderNo";
    public static final String CurrencyCode = "CurrencyCode";
    public static final String OrderAmount = "OrderAmount";
    public static final String AccountNo = "AccountNo";
    public static final String InstallmentMark = "InstallmentMark";
    public static final String CommodityType = "CommodityType";
    public static final String OrderDesc = "OrderDesc";
    public static final String ProductName = "ProductName";
    public static final String PaymentType = "PaymentType";
    public static final String PaymentLinkType = "PaymentLinkType";
    public static final String NotifyType = "NotifyType";
    public static final String ResultNotifyURL = "ResultNotifyURL";
    public static final String IsBreakAccount = "IsBreakAccount";
    public static final String ReturnCode = "ReturnCode";
    public static final String ErrorMessage = "ErrorMessage";

    /**
     * Filled from paycenter.abc.notify-url through the Lombok setter; it stays null when the
     * property is absent.
     */
    private String notifyUrl;
}
