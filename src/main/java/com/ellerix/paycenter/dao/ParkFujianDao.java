/*
 * Inherits MyBatis-Plus CRUD for ParkFujian and adds a lookup by park code.
 */
package com.ellerix.paycenter.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ellerix.paycenter.domain.ParkFujian;

public interface ParkFujianDao extends BaseMapper<ParkFujian> {

    ParkFujian selectByParkCode(String parkCode);

}
