/*
 * BaseDao for ParkCmbc adding a single-record lookup by park code.
 */
package com.ellerix.paycenter.dao.normalpay;

import com.ellerix.commonbase.dao.BaseDao;
import com.ellerix.paycenter.domain.ParkCmbc;

public interface ParkCmbcDao extends BaseDao<ParkCmbc> {

    ParkCmbc selectByParkCode(String parkCode);

}
