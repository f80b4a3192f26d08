package com.ellerix.paycenter.domain.autopay.request;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 车辆场内状态查询
 */
@Getter
@Setter
@ToString
public class CarStatusQueryRequest extends UnionpayBaseNotifyRequest {
    /**
     * 车牌号*
     */
    @NotNull
    private String CarNo;
}
