/*
 * Maps park_gansu; only the id column is mapped here.
 */
package com.ellerix.paycenter.domain;

import lombok.Data;

import java.io.Serializable;

/**
 * 车场甘肃银行配置 park_gansu
 */
@Data
public class ParkGanSu implements Serializable {
    private Integer id;
}
