/*
 * Spring repository bean that exposes only the inherited MyBatis-Plus CRUD methods for
 * ParkGansuNose.
 */
package com.ellerix.paycenter.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ellerix.paycenter.domain.ParkGansuNose;

import org.springframework.stereotype.Repository;

@Repository
public interface ParkGansuNoseDao extends BaseMapper<ParkGansuNose> {


}
