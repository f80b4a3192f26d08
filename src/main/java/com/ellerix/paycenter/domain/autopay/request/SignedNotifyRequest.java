/*
 * Notification payload that adds a plate number, a customer binding id and a sign-or-cancel
 * operation type to the inherited notify fields.
 */
package com.ellerix.paycenter.domain.autopay.request;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SignedNotifyRequest extends UnionpayBaseNotifyRequest {
    /**
     * 车牌号*
     */
    @NotNull
    private String CarNo;

    /**
     * 中行生成的与用户绑定id*
     */
    @NotNull
    private String CustId;

    /**
     * 操作类型，sign（代表产生签约） cancel（代表解约）
     */
    @NotNull
    private String OperaType;
}
