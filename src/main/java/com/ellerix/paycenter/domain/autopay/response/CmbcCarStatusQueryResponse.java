package com.ellerix.paycenter.domain.autopay.response;

import lombok.Getter;
import lombok.Setter;

/**
 * 车辆场内状态查询的应答: 车牌, 是否在场, 入场时间
 */
@Setter
@Getter
public class CmbcCarStatusQueryResponse extends CmbcUnionpayResponse {
    //车牌号
    private String CarNo;
    //车辆状态 1: 在场, 0: 不在场
    private String Status;
    //入场时间 yyyy-MM-dd HH:mm:ss
    private String EnterTime;
}
