/*
 * Holds the response to an electronic contract application: the order number, the application id
 * and the signing address. Unlike the icepay response types, its setters return void, so each
 * value is set in its own statement. equals, hashCode and toString cover the three fields in the
 * same order, so instances with equal values hash alike.
 */
package com.ellerix.paycenter.domain.response.lkl;

import java.io.Serializable;

public class ContractApplyResModel implements Serializable {
    private String orderNo; // 订单编号
    private String ecApplyId; // 电子签约申请单ID
    private String resultUrl; // 电子签约地址

    public String getOrderNo() {
        return orderNo;
    }

    public String getEcApplyId() {
        return ecApplyId;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setEcApplyId(String ecApplyId) {
        this.ecApplyId = ecApplyId;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ContractApplyResModel)) return false;
        final ContractApplyResModel other = (ContractApplyResModel) o;
        // Delegating to the other object's canEqual lets a subclass that overrides canEqual refuse
        // equality in both directions.
        if (!other.canEqual(this)) return false;
        final Object this$orderNo = this.getOrderNo();
        final Object other$orderNo = other.getOrderNo();
        // Fields are compared in declaration order and the first mismatch returns false; two nulls
        // count as equal.
        if (this$orderNo == null ? other$orderNo != null : !this$orderNo.equals(other$orderNo)) return false;
        final Object this$ecApplyId = this.getEcApplyId();
        final Object other$ecApplyId = other.getEcApplyId();
        if (this$ecApplyId == null ? other$ecApplyId != null : !this$ecApplyId.equals(other$ecApplyId)) return false;
        final Object this$resultUrl = this.getResultUrl();
        final Object other$resultUrl = other.getResultUrl();
        if (this$resultUrl == null ? other$resultUrl != null : !this$resultUrl.equals(other$resultUrl)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ContractApplyResModel;
    }

    @Override
    public int hashCode() {
        // With all three fields null the result is ((1*59+43)*59+43)*59+43 = 357642; int overflow
        // on large hashes simply wraps.
        final int PRIME = 59;
        int result = 1;
        final Object $orderNo = this.getOrderNo();
        result = result * PRIME + ($orderNo == null ? 43 : $orderNo.hashCode());
        final Object $ecApplyId = this.getEcApplyId();
        result = result * PRIME + ($ecApplyId == null ? 43 : $ecApplyId.hashCode());
        final Object $resultUrl = this.getResultUrl();
        result = result * PRIME + ($resultUrl == null ? 43 : $resultUrl.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // A null field prints as the text null.
        return "ContractApplyResModel(orderNo=" + this.getOrderNo() + ", ecApplyId=" + this.getEcApplyId() + ", resultUrl=" + this.getResultUrl() + ")";
    }
}
