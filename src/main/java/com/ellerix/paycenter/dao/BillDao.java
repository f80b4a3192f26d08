package com.ellerix.paycenter.dao;

import com.ellerix.commonbase.dao.BaseDao;
import com.ellerix.paycenter.domain.Bill;

import org.apache.ibatis.annotations.Param;

/**
 * Mapper for reconciliation records, with inherited BaseDao operations.
 */
public interface BillDao  extends BaseDao<Bill> {

    /**
     * 通过停车场id/对账日期/对账平台删除对账记录
     * @param parkId 停车场id
     * @param reportDate 对账日期
     * @param billPlatfrom 对账平台
     * @return 删除记录数
     */
    Integer deleteByParkidDate(@Param("parkId") Long parkId, @Param("reportDate") String reportDate, @Param("billPlatfrom") Integer billPlatfrom);
}
