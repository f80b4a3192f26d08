/*
 * Adds a park-code lookup to the generic MyBatis-Plus CRUD methods inherited from BaseMapper for
 * ParkAliParking.
 */
package com.ellerix.paycenter.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ellerix.paycenter.domain.ParkAliParking;

import org.apache.ibatis.annotations.Param;

public interface ParkAliParkingDao extends BaseMapper<ParkAliParking> {

    ParkAliParking selectByParkCode(@Param("parkCode") String parkCode);
}
