/*
 * Maps one park_ali_parking row by park code; the id is assigned by database auto-increment on
 * insert.
 */
package com.ellerix.paycenter.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

import java.io.Serializable;

/**
 * 车场阿里停车配置 park_ali_parking
 */
@Data
public class ParkAliParking implements Serializable {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private String parkCode;
}
