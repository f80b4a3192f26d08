/*
 * MyBatis mapper for AccountRecord: single lookups by park code with trade number or by outer
 * trade number, and lists filtered by park code, trade date and type.
 */
package com.ellerix.paycenter.dao;

import com.ellerix.commonbase.dao.BaseDao;
import com.ellerix.paycenter.domain.AccountRecord;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AccountRecordDao extends BaseDao<AccountRecord> {
    AccountRecord selectByParkCodeAndTradeNo(@Param("parkCode") String parkCode, @Param("tradeNo") String tradeNo);

    AccountRecord selectByOutTradeNo(@Param("outTradeNo") String outTradeNo);

    List<AccountRecord> selectByParkCodeAndDate(@Param("parkCode") String parkCode, @Param("tradeDate") String tradeDate,@Param("tradeType") String tradeType);

    List<AccountRecord> selectByParkCode(String parkCode);

    /**
     * Argument order here and in selectList2 is park code, type, date, unlike
     * selectByParkCodeAndDate; callers must pass them in this order.
     */
    List<AccountRecord> selectList(@Param("parkCode") String parkCode, @Param("tradeType") String tradeType, @Param("tradeDate") String tradeDate);

    List<AccountRecord> selectList2(@Param("parkCode") String parkCode, @Param("tradeType") String tradeType, @Param("tradeDate") String tradeDate);
}
