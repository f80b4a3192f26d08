/*
 * Plain data holder whose getters, setters, equals, hashCode and toString Lombok's @Data generates
 * from the fields below.
 */
package com.ellerix.paycenter.domain;

import lombok.Data;

import java.util.Date;

@Data
public class Bill {
    private Integer id;

    private Long parkId;

    private String reportDate;

    private String appid;

    private Integer thirdCount;

    /**
     * Totals are strings while counts are integers, so callers must parse totals before doing
     * arithmetic.
     */
    private String thirdTotal;

    private Integer platformCount;

    private String platformTotal;

    private Integer result;

    private Date createTime;

    private Integer billPlatfrom;
}
