/*
 * BaseDao for AutopayOrder adding an open-status update and an in-park lookup, both keyed by plate
 * number.
 */
package com.ellerix.paycenter.dao.autopay;

import com.ellerix.commonbase.dao.BaseDao;
import com.ellerix.paycenter.domain.autopay.AutopayOrder;

public interface AutopayOrderDao extends BaseDao<AutopayOrder> {

    int updateOpenStatusByPlateNum(String plateNum);

    AutopayOrder selectInParkByPlateNum(String plateNum);
}
