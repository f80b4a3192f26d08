/*
 * Maps a park_config row that holds a park's returnYz setting, keyed by parkId; the id is assigned
 * by database auto-increment.
 */
package com.ellerix.paycenter.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

import java.io.Serializable;

/**
 * 车场返利配置 park_config
 */
@Data
public class ParkConfig implements Serializable {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer parkId;
    private String returnYz;
}
