/*
 * Reads ParkAbc records by id or park code, or lists all merchants.
 */
package com.ellerix.paycenter.dao;

import com.ellerix.paycenter.domain.ParkAbc;

import java.util.List;

public interface ParkAbcDao {

    ParkAbc selectByPrimaryKey(Integer id) ;

    ParkAbc selectByParkCode(String parkCode);

    List<ParkAbc> selectAllMerchant();
}
