package com.ellerix.paycenter.service.autopay.impl;

/**
 * 无感支付离场扣费 (银联)
 */
public class AutopayExitpayServiceImpl {

    /**
     * 无感支付的交易类型, 存入流水 account_record.trade_type
     */
    public enum AutopayType {
        银联无感支付("UNIONPAY-NOSENSE"),
        建行无感支付("CCB-NOSENSE"),
        甘肃银行无感支付("GANSU-NOSENSE");

        private final String type;

        AutopayType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
