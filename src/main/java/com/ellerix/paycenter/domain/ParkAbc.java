/*
 * Maps one park_abc row, linking a park code to its Abc merchant id.
 */
package com.ellerix.paycenter.domain;

import lombok.Data;

import java.io.Serializable;

/**
 * 车场农行支付配置 park_abc
 */
@Data
public class ParkAbc implements Serializable {
    private Integer id;
    private String parkCode;
    private String merchantId;
}
