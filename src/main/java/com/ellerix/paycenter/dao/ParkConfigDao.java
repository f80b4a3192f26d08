/*
 * Extends MyBatis-Plus BaseMapper for ParkConfig with lookups by integer park id, a parameterless
 * default config, and full listing.
 */
package com.ellerix.paycenter.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ellerix.paycenter.domain.ParkConfig;

import java.util.List;

public interface ParkConfigDao extends BaseMapper<ParkConfig> {

    ParkConfig selectByParkId(Integer parkId);

    ParkConfig selectDefaultConfig();

    List<ParkConfig> selectAll();
}
