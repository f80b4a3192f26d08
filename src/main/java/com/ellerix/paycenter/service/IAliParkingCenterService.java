/*
 * Adds parking enter and exit calls to the IPayCenterService contract, each taking its own request
 * type and returning its reply as a String.
 */
package com.ellerix.paycenter.service;

import com.ellerix.paycenter.api.request.AliParkingEnterRequest;
import com.ellerix.paycenter.api.request.AliParkingExitRequest;

/**
 * Paycenter api Service.
 */
public interface IAliParkingCenterService extends IPayCenterService {

    String aliParkingEnter(AliParkingEnterRequest request);

    String aliParkingExit(AliParkingExitRequest request);

}
