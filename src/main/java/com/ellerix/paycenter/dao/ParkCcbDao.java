/*
 * Looks up a single ParkCcb record by park code.
 */
package com.ellerix.paycenter.dao;

import com.ellerix.paycenter.domain.ParkCcb;

import org.apache.ibatis.annotations.Param;

public interface ParkCcbDao {

    ParkCcb selectByParkCode(@Param("parkCode") String parkCode);

}
