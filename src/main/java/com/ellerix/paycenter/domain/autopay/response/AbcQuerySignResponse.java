/*
 * Result of a sign-status query: response code and text, car number, a two-digit status code, and
 * sign and cancel times as strings.
 */
package com.ellerix.paycenter.domain.autopay.response;

import lombok.Data;

@Data
public class AbcQuerySignResponse {
    /**
     * 应答代码 Y0000 成功
     * N0053 记录不存在
     * N0070 记录已解约
     * N0016 解约失败不能再次解约
     */
    private String resultCode;

    /**
     * 应答描述
     */
    private String resultDes;

    /**
     * 车辆编号
     */
    private String carNo;

    /**
     * 01 处于解约状态 00 处于签约状态 02 处于回头车解约状态
     */
    private String status;

    /**
     * 签约时间
     */
    private String contractTime;

    /**
     * 解约时间
     */
    private String discontractTime;

    /**
     * Lombok skips accessors that are already declared, so these four methods replace the
     * generated ones for resultCode and resultDes, while the other fields keep the accessors from
     * Data.
     */
    public String getResultCode() {
        return resultCode;
    }

    public String getResultDes() {
        return resultDes;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDes(String resultDes) {
        this.resultDes = resultDes;
    }
}
