/*
 * Maps one return_account row: a trade's paid and returned amounts, held as BigDecimal so they
 * keep exact decimals, along with parkId and paycenterAisle. The id is assigned by auto-increment.
 */
package com.ellerix.paycenter.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 云纵返利明细 return_account
 */
@Data
public class ReturnAccount implements Serializable {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private String tradeNo;
    private Integer parkId;
    private BigDecimal paidPrice;
    private BigDecimal returnPrice;
    private Integer paycenterAisle;
}
