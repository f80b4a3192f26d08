/*
 * Finds a ZfbPayPark record either by park code or by aliParkingId, on top of inherited
 * MyBatis-Plus CRUD.
 */
package com.ellerix.paycenter.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ellerix.paycenter.domain.ZfbPayPark;

public interface ZfbPayParkDao extends BaseMapper<ZfbPayPark> {

    ZfbPayPark selectByParkCode(String parkCode);

    ZfbPayPark selectByAliPark(String aliParkingId);
}
