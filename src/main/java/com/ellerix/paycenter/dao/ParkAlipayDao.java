/*
 * Reads ParkAlipay settings by park code, as a parameterless platform configuration, or as a full
 * list.
 */
package com.ellerix.paycenter.dao;

import com.ellerix.commonbase.dao.BaseDao;
import com.ellerix.paycenter.domain.ParkAlipay;

import java.util.List;

public interface ParkAlipayDao extends BaseDao<ParkAlipay> {

    ParkAlipay selectByParkCode(String parkCode);

    ParkAlipay getPlatformAliConfig();

    List<ParkAlipay> selectAll();

}
