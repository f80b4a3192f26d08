/*
 * Reads one ParkGanSu record by park code through a named MyBatis parameter.
 */
package com.ellerix.paycenter.dao;

import com.ellerix.paycenter.domain.ParkGanSu;

import org.apache.ibatis.annotations.Param;

public interface ParkGanSuDao {

    ParkGanSu selectByParkCode(@Param("parkCode") String parkCode);


}
