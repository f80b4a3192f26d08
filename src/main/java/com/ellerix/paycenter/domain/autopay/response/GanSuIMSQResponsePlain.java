/*
 * Carries signing results as strings, namely sign number, status, type and a blacklist flag, on
 * top of the base response fields.
 */
package com.ellerix.paycenter.domain.autopay.response;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Inherited fields count in equals and hashCode.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GanSuIMSQResponsePlain extends GanSuBaseResponsePlain {

    /**
     * 交易码
     */
    protected String TranAbbr;

    /**
     * 签约号
     */
    protected String SignNo;

    /**
     * 签约状态
     */
    protected String SignStatus;

    /**
     * 签约类型
     */
    protected String SignType;

    /**
     * 黑名单标识
     */
    protected String UniqueType;

}
