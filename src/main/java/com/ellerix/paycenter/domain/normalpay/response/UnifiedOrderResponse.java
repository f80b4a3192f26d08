/*
 * Carries the result of a unified payment order back to the caller: a string or a map used to
 * launch payment, the trade status and the trade type. Each field is written by a setter and read
 * by a getter with no checks or defaults, so an unset field reads as null.
 */
package com.ellerix.paycenter.domain.normalpay.response;

import java.io.Serializable;
import java.util.Map;

public class UnifiedOrderResponse implements Serializable {

    /**
     * 该参数值用于支付的唤起
     * 若交易类型是公众号时：返回的是微信用的appId、prepay_id、timestamp、nonce_str组合成的给支付时返回的信息
     * 支付宝PC、H5时：返回的是支付宝form包含付款页面的form
     * 支付宝手机：支付宝用的orderStr支付密文
     * 微信扫码：类似wixin://wxpay/bizpayurl?sr=****的链接
     */
    private String payInfo;

    /**
     * 当交易类型是公众号时使用，返回微信用的appId、prepay_id、timestamp、nonce_str、代调时用到的getUrl等
     * 供渠道ID是融合支付的使用
     */
    private Map mapPayInfo;

    /**
     * 交易的状态, "SUCCESS": 支付成功，"FAILED"：支付失败，"UNPAY":待支付/当前付款方式不可用
     */
    private String tradeStatus;

    /**
     * 计费设备支付传入的交易类型（微信：微信公众号，微信APP，微信小程序，微信扫码枪，微信扫码
     * ; 企业转账：企业转账；支付宝：支付宝APP，支付宝PC，支付宝手机等类型供使用
     */
    private String tradeType;

    public String getPayInfo() {
        return payInfo;
    }

    /**
     * Returns the stored raw Map reference itself, so a caller that edits it changes this
     * response's contents.
     */
    public Map getMapPayInfo() {
        return mapPayInfo;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public void setMapPayInfo(Map mapPayInfo) {
        this.mapPayInfo = mapPayInfo;
    }

    /**
     * Any string is stored as given; nothing here limits it to the documented status values.
     */
    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
}
