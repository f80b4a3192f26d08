/*
 * Adds a parameterless default-record query to MyBatis-Plus CRUD for ZfbPay.
 */
package com.ellerix.paycenter.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ellerix.paycenter.domain.ZfbPay;

public interface ZfbPayDao extends BaseMapper<ZfbPay> {

    ZfbPay selectDefaultZfbPay();

}
