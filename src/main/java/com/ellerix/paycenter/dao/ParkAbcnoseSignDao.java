/*
 * Finds a ParkAbcnoseSign record by plate number and stores new ones.
 */
package com.ellerix.paycenter.dao;

import com.ellerix.paycenter.domain.ParkAbcnoseSign;

public interface ParkAbcnoseSignDao {

    ParkAbcnoseSign selectByPlateNum(String plateNum);

    Integer intoParkAbcnoseSign(ParkAbcnoseSign abcnoseSign);
}
