/*
 * Reads ParkWeixin settings by park code through two distinct queries, as a parameterless platform
 * configuration, or as a full list.
 */
package com.ellerix.paycenter.dao;

import com.ellerix.commonbase.dao.BaseDao;
import com.ellerix.paycenter.domain.ParkWeixin;

import java.util.List;

public interface ParkWeixinDao extends BaseDao<ParkWeixin> {

    ParkWeixin selectByParkCode(String parkCode);

    ParkWeixin getPlatformWxConfig();

    ParkWeixin selectAllByParkCode(String parkCode);

    List<ParkWeixin> selectAll();

}
