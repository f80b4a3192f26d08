package com.ellerix.paycenter.dao;

import com.ellerix.commonbase.dao.BaseDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.Redpack;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * The BaseDao type argument is AccountRecord, so the inherited methods work on AccountRecord, not
 * Redpack.
 */
public interface RedpackDao extends BaseDao<AccountRecord> {

    Redpack selectByPackCodeAndTradeNo(@Param("parkCode") String parkCode, @Param("tradeNo") String tradeNo);

    /**
     * Declared here with a Redpack argument so red-pack rows can be inserted despite the
     * AccountRecord base type.
     */
    int insert(Redpack redpack);

    Redpack selectByOutTradeNo(@Param("outTradeNo")String outTradeNo);

    List<Redpack> selectNoFinish();

    int updateStatus(@Param("id") Integer id, @Param("status") String status);

    /**
     * The single unannotated argument binds regardless of its name in the SQL.
     */
    Redpack selectByPreId(String prePayId);

    void updateById(Redpack redpack);
}
