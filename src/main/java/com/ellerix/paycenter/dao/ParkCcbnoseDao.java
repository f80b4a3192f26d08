/*
 * Looks up a single ParkCcbnose record, bound by the parkCode parameter name.
 */
package com.ellerix.paycenter.dao;

import com.ellerix.paycenter.domain.ParkCcbnose;

import org.apache.ibatis.annotations.Param;

public interface ParkCcbnoseDao {

    ParkCcbnose  selectByParkCode(@Param("parkCode") String parkCode);

}
