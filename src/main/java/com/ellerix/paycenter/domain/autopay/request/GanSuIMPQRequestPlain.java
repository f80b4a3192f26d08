/*
 * Plaintext body for the IMPQ transaction. It names an original transaction by its abbreviation,
 * merchant, date and order number, and its sign type defaults to parking fee.
 */
package com.ellerix.paycenter.domain.autopay.request;

import com.ellerix.paycenter.domain.autopay.constant.GanSuApiConstant;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GanSuIMPQRequestPlain extends GanSuBaseRequestPlain {
    /**
     * 商户号
     */
    protected String MerchantId;
    /**
     * 商户日期yyyyMMdd
     */
    protected String MerchantDate;
    /**
     * 订单号
     */
    protected String OrderId;
    /**
     * 原订单交易码缩写
     */
    protected String OTranAbbr;
    /**
     * 签约类型 101-停车费
     */
    protected String SignType = GanSuApiConstant.SIGN_TYPE_PARK_FEE;
    /**
     * 用户在绑定/签约时填入的内容
     */
    protected String Comments1;
    /**
     * 明文备注
     */
    protected String Remark;
    /**
     * 留待以后使用
     */
    protected String Comments2;
    /**
     * 放大因子
     */
    protected String Amplified;

    /**
     * Fixes TranAbbr to IMPQ; because that field is final, no setter can change it later.
     */
    public GanSuIMPQRequestPlain() {
        super("IMPQ");
    }
}
