/*
 * Inserts and updates Redpack records and looks them up by park code with trade number, outer
 * trade number or prepay id.
 */
package com.ellerix.paycenter.dao;

import com.ellerix.commonbase.dao.BaseDao;
import com.ellerix.paycenter.domain.Redpack;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface RedpackDao extends BaseDao<Redpack> {

    Redpack selectByParkCodeAndTradeNo(@Param("parkCode") String parkCode, @Param("tradeNo") String tradeNo);

    int insert(Redpack redpack);

    Redpack selectByOutTradeNo(@Param("outTradeNo")String outTradeNo);

    List<Redpack> selectNoFinish();

    int updateStatus(@Param("id") Integer id, @Param("status") String status);

    Redpack selectByPreId(String prePayId);

    /**
     * Returns void, so callers cannot see how many rows were updated, unlike updateStatus.
     */
    void updateById(Redpack redpack);
}
