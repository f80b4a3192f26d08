/*
 * Trade types keyed by a hyphenated code of channel and mode, such as CCB-SCAN or YZ-JSAPI;
 * getCode gives the string callers send and the record stores. Each constant name differs from its
 * code only by underscore versus hyphen, so valueOf needs the hyphen replaced before it can read a
 * code.
 */
package com.ellerix.paycenter.enumeration;

/**
 * 交易类型（统一下单的 selectTradeType，存入流水 account_record.trade_type）
 * 编码以渠道开头（"CCB"、"YZ-"），对账按此前缀查询平台流水
 */
public enum SelectTradeType {

    /** 微信扫码 */
    WX_NATIVE("WX-NATIVE"),
    /** 微信公众号 */
    WX_JSAPI("WX-JSAPI"),
    /** 支付宝扫码 */
    ALI_QR("ALI-QR"),
    /** 支付宝服务窗（生活号/小程序内付款） */
    ALI_JSAPI("ALI-JSAPI"),
    /** 建行正扫（二维码） */
    CCB_QRCODE("CCB-QRCODE"),
    /** 建行被扫（付款码） */
    CCB_SCAN("CCB-SCAN"),
    /** 农行被扫（付款码） */
    ABC_SCAN("ABC-SCAN"),
    /** 农行正扫（二维码） */
    ABC_QRCODE("ABC-QRCODE"),
    /** 云纵被扫（付款码） */
    YZ_SCAN("YZ-SCAN"),
    /** 云纵公众号/服务窗 */
    YZ_JSAPI("YZ-JSAPI"),
    /** 阿里智慧停车被扫（付款码） */
    PARKING_SCAN("PARKING-SCAN"),
    /** 阿里智慧停车公众号/服务窗 */
    PARKING_JSAPI("PARKING-JSAPI");

    private final String code;

    SelectTradeType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
