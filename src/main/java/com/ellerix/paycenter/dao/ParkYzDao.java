/*
 * MyBatis-Plus mapper for ParkYz adding two separate single-record park-code queries and a full
 * listing.
 */
package com.ellerix.paycenter.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ellerix.paycenter.domain.ParkYz;

import java.util.List;

public interface ParkYzDao  extends BaseMapper<ParkYz> {

    ParkYz selectByParkCode(String parkCode);

    ParkYz selectAllByParkCode(String parkCode);

    List<ParkYz> selectAll();
}
