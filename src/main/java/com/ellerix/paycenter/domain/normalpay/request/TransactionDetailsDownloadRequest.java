/*
 * Bill download request naming one park and a start and end date.
 */
package com.ellerix.paycenter.domain.normalpay.request;

import lombok.Data;

import java.io.Serializable;

/**
 * 对账单下载请求, 日期 yyyy-MM-dd
 */
@Data
public class TransactionDetailsDownloadRequest implements Serializable {

    private String parkCode;

    private String startTime;

    private String endTime;

    /**
     * 对账任务以 park_id 传入车场, 即 parkCode
     */
    public void setPark_id(String parkId) {
        // park_id and parkCode write the same field, so whichever is set last wins.
        this.parkCode = parkId;
    }
}
