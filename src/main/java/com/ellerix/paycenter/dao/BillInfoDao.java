package com.ellerix.paycenter.dao;

import com.ellerix.commonbase.dao.BaseDao;
import com.ellerix.paycenter.domain.BillInfo;

import org.apache.ibatis.annotations.Param;

/**
 * Mapper for reconciliation detail lines, with inherited BaseDao operations.
 */
public interface BillInfoDao  extends BaseDao<BillInfo> {
    /**
     * 通过停车场id/对账日期/对账平台删除对账详单
     * @param parkId 停车场id
     * @param tradeDate 交易日期
     * @param billPlatfrom 对账平台
     * @return 删除记录数
     */
    Integer deleteByParkidDate(@Param("parkId")Long parkId, @Param("tradeDate")String tradeDate, @Param("billPlatfrom") Integer billPlatfrom);
}
