/*
 * Holds a park payment configuration as a serializable value object: a store number and a park
 * code, both strings. Setters return the same instance, so both values can be set in one chained
 * call. equals, hashCode and toString read the fields through the getters, so two instances with
 * the same pair of values compare equal and hash alike.
 */
package com.ellerix.paycenter.domain.response.icepay;

import java.io.Serializable;

public class IceParkPayConfig implements Serializable {

    /**
     * 店铺号
     */
    private String mchNo;

    /**
     * 车场编号（对应lct支付车场编码）
     */
    private String payParkCode;

    public String getMchNo() {
        return mchNo;
    }

    public String getPayParkCode() {
        return payParkCode;
    }

    /**
     * Returns this instance rather than void, so calls such as setMchNo(a).setPayParkCode(b)
     * chain.
     */
    public IceParkPayConfig setMchNo(String mchNo) {
        this.mchNo = mchNo;
        return this;

    }

    public IceParkPayConfig setPayParkCode(String payParkCode) {
        this.payParkCode = payParkCode;
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof com.ellerix.paycenter.domain.response.icepay.IceParkPayConfig)) return false;
        final com.ellerix.paycenter.domain.response.icepay.IceParkPayConfig other = (com.ellerix.paycenter.domain.response.icepay.IceParkPayConfig) o;
        // Asking the other object's canEqual keeps equality symmetric if a subclass overrides
        // canEqual to refuse plain instances.
        if (!other.canEqual(this)) return false;
        final Object this$mchNo = this.getMchNo();
        final Object other$mchNo = other.getMchNo();
        // A null field equals only a null field; otherwise String equality decides.
        if (this$mchNo == null ? other$mchNo != null : !this$mchNo.equals(other$mchNo)) return false;
        final Object this$payParkCode = this.getPayParkCode();
        final Object other$payParkCode = other.getPayParkCode();
        if (this$payParkCode == null ? other$payParkCode != null : !this$payParkCode.equals(other$payParkCode))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof com.ellerix.paycenter.domain.response.icepay.IceParkPayConfig;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result * 59 + hash, with 43 for null, so with both fields null
        // the result is (1*59+43)*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $mchNo = this.getMchNo();
        result = result * PRIME + ($mchNo == null ? 43 : $mchNo.hashCode());
        final Object $payParkCode = this.getPayParkCode();
        result = result * PRIME + ($payParkCode == null ? 43 : $payParkCode.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "IceParkPayConfig(mchNo=" + this.getMchNo() + ", payParkCode=" + this.getPayParkCode() + ")";
    }
}
