package com.ellerix.paycenter.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 云纵对账单中一个车场的记录
 */
@Data
public class YzPayBillBaseResult implements Serializable {
    /**
     * 云纵流水明细
     */
    private List<YzPayBillDetailResult> yzDetail;
    /**
     * 账单数据总条数
     */
    private Integer totalRecord;
    /**
     * 流水总金额 (分)
     */
    private Integer totalFee;
}
