/*
 * Maps park_cmbc; only the id column is mapped here.
 */
package com.ellerix.paycenter.domain;

import lombok.Data;

import java.io.Serializable;

/**
 * 车场民生银行配置 park_cmbc
 */
@Data
public class ParkCmbc implements Serializable {
    private Integer id;
}
