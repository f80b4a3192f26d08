/*
 * MyBatis-Plus mapper for ReturnAccount that adds a single-record lookup by trade number.
 */
package com.ellerix.paycenter.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ellerix.paycenter.domain.ReturnAccount;

public interface ReturnAccountDao extends BaseMapper<ReturnAccount> {

    ReturnAccount selectByTradeNo(String tradeNo);
}
