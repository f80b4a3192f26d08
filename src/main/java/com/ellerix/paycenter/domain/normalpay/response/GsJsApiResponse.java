package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

/**
 * @ClassName GsJsApiResponse.java
 * @Description 工商银行微信JSAPI支付回复
 */
@Data
public class GsJsApiResponse {

    /**
     * 工行的特约商户号
     */
    private String mch_id;

    /**
     * 子商户号
     */
    private String sub_mchid;

    /**
     * 支付渠道类型
     */
    private String pay_type;

    /**
     * 微商城交易流水号（工商交易流水号或银联交易流水号）
     */
    private String trade_no;

    /**
     * 微商城订单号（由微商城提供，对应被扫支付C扫B中的
     orderid字段）
     */
    private String out_trade_no;

    /**
     * 渠道交易流水号（包含微信交易流水号或支付宝交易流水号等）
     */
    private String channel_trade_no;

    /**
     * 随机字符串
     */
    private String nonceStr;

    /**
     * 公众号Id
     */
    private String appId;

    /**
     * 时间戳
     */
    private String timeStamp;

    /**
     * 扩展字段
     */
    private String package_str;

    /**
     * 签名算法
     */
    private String pay_sign_type;

    /**
     * 签名
     */
    private String pay_sign;
}
