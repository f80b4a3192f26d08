package com.ellerix.paycenter.domain.autopay.request;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 银联无感支付通知请求的基类，各通知按交易码（TransId）取对应的子类
 */
@Getter
@Setter
@ToString
public class UnionpayBaseNotifyRequest implements Serializable {
    /**
     * 交易码*
     */
    @NotNull
    private String TransId;

    /**
     * 商户号*
     */
    @NotNull
    private String MerCode;

    /**
     * 备注，应答原样返回
     */
    private String Remark;
}
