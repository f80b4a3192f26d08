/*
 * Looks up one ParkAbcnose record by its park code.
 */
package com.ellerix.paycenter.dao;

import com.ellerix.paycenter.domain.ParkAbcnose;

public interface ParkAbcnoseDao {

    ParkAbcnose selectByParkCode(String parkCode);
}
