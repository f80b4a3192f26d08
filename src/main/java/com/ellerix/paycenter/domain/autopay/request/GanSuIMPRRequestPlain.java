/*
 * Plaintext body for the IMPR transaction. It carries a new order's amount in fen, references to
 * an original order and amount, the sign number, and a list of per-sub-merchant split details. The
 * constructor fixes TranAbbr to IMPR, so callers fill only the other fields through the generated
 * setters.
 */
package com.ellerix.paycenter.domain.autopay.request;

import java.util.List;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

/**
 * Unlike the IMPQ body, SignType has no default here and stays null until it is set.
 */
@Getter
@Setter
public class GanSuIMPRRequestPlain extends GanSuBaseRequestPlain {

    /**
     * 订单号
     */
    protected String OrderId;
    /**
     * 商户日期时间yyyyMMddHHmmss
     */
    protected String MerchantDateTime;
    /**
     * 原交易订单号
     */
    protected String OrigOrderId;
    /**
     * 原交易日期
     */
    protected String OrigDate;
    /**
     * 商户号
     */
    protected String MerchantId;
    /**
     * 绑定/签约时金善捷返回的签约编号
     */
    protected String SignNo;
    /**
     * 签约类型
     * 101-停车费
     */
    protected String SignType;
    /**
     * 终端号
     */
    protected String TermCode;
    /**
     * 用户在绑定/签约时填入的内容
     */
    protected String PayInfo1;
    /**
     * 明文备注
     */
    protected String PayInfo2;
    /**
     * 交易金额	单位： 分
     */
    protected String TransAmount;
    /**
     * 原交易金额	单位： 分
     */
    protected String OrgTransAmount;
    /**
     * 如果商户是重发交易，需要填入金善捷返回的 TransSeqNo 交易流水号
     */
    protected String OrgTransSeqNo;
    /**
     * 分账信息
     */
    protected List<MerTransDetail> MerTransList;

    public GanSuIMPRRequestPlain() {
        super("IMPR");
    }

    /**
     * Holds one split entry per sub-merchant. Amounts are strings in fen, and the date uses the
     * yyyyMMdd form of DATE_PATTERN_IMSP_MERCHANT_DATE.
     */
    @Data
    public static class MerTransDetail {
        /**
         * 子商户号
         */
        protected String SubMerchantId;
        /**
         * 子商户流水号
         */
        protected String SubMerSeqNo;
        /**
         * 子商户交易金额	单位： 分
         */
        protected String SubTransAmt;
        /**
         * 子商户日期yyyyMMdd
         */
        protected String SubMerDate;
        /**
         * 子商户订单号
         */
        protected String SubOrderId;
        /**
         * 子商户备注 1
         */
        protected String SubRemark1;
        /**
         * 子商户备注 2
         */
        protected String SubRemark2;
    }
}
