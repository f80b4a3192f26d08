/*
 * Carries the result of submitting an application as a serializable value object: the link to
 * apply at and the store id, set through chainable setters. Equality, hashing and the string form
 * cover both fields and compare them null-safely.
 */
package com.ellerix.paycenter.domain.response.icepay;

import java.io.Serializable;

public class IceSubmitApplyResult implements Serializable {
    /**申请地址*/
    protected String applyLink;
    /**店铺id*/
    protected String mchNo;

    public String getApplyLink() {
        return applyLink;
    }

    public String getMchNo() {
        return mchNo;
    }

    public IceSubmitApplyResult setApplyLink(String applyLink) {
        this.applyLink = applyLink;
        return this;
    }

    public IceSubmitApplyResult setMchNo(String mchNo) {
        this.mchNo = mchNo;
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof IceSubmitApplyResult)) return false;
        final IceSubmitApplyResult other = (IceSubmitApplyResult) o;
        // The canEqual call on the other side keeps a.equals(b) and b.equals(a) in agreement when
        // a subclass narrows canEqual.
        if (!other.canEqual(this)) return false;
        final Object this$applyLink = this.getApplyLink();
        final Object other$applyLink = other.getApplyLink();
        if (this$applyLink == null ? other$applyLink != null : !this$applyLink.equals(other$applyLink)) return false;
        final Object this$mchNo = this.getMchNo();
        final Object other$mchNo = other.getMchNo();
        if (this$mchNo == null ? other$mchNo != null : !this$mchNo.equals(other$mchNo)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof IceSubmitApplyResult;
    }

    @Override
    public int hashCode() {
        // A null field counts as 43; for a null applyLink and an mchNo of "a" (hash 97) the result
        // is (1*59+43)*59+97 = 6115.
        final int PRIME = 59;
        int result = 1;
        final Object $applyLink = this.getApplyLink();
        result = result * PRIME + ($applyLink == null ? 43 : $applyLink.hashCode());
        final Object $mchNo = this.getMchNo();
        result = result * PRIME + ($mchNo == null ? 43 : $mchNo.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "IceSubmitApplyResult(applyLink=" + this.getApplyLink() + ", mchNo=" + this.getMchNo() + ")";
    }
}
