/*
 * BaseDao for ParkUnionpay with one extra query returning the single record for a park code.
 */
package com.ellerix.paycenter.dao.autopay;

import com.ellerix.commonbase.dao.BaseDao;
import com.ellerix.paycenter.domain.autopay.ParkUnionpay;

import org.apache.ibatis.annotations.Param;

public interface ParkUnionpayDao extends BaseDao<ParkUnionpay> {

    ParkUnionpay selectByParkCode(@Param("parkCode") String parkCode);

}
