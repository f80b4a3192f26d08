/*
 * Carries one reconciliation job; the dates and parkId are strings, so the receiver parses them.
 */
package com.ellerix.paycenter.api.request;

import lombok.Data;

import java.io.Serializable;

/**
 * 三方对账请求: 渠道serverName, 日期范围 yyyy-MM-dd, 车场
 */
@Data
public class ReconciliationRequest implements Serializable {

    private String serverName;

    private String startTime;

    private String endTime;

    private String parkId;
}
