/*
 * MyBatis-Plus mapper for ZfbOrder that finds one order by park code with order number, by
 * alipayTradeNo, or by outer trade number.
 */
package com.ellerix.paycenter.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ellerix.paycenter.domain.ZfbOrder;

import org.apache.ibatis.annotations.Param;

public interface ZfbOrderDao extends BaseMapper<ZfbOrder> {

    ZfbOrder selectByOrderNo(@Param("parkCode") String parkCode, @Param("orderNo") String orderNo);

    ZfbOrder selectByZfbTradeNo(String alipayTradeNo);

    ZfbOrder selectByOutTradeNo(String outTradeNo);
}
