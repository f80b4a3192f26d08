/*
 * Maps a PayCenterBaseRequest to a String reply; execute may throw any Exception.
 */
package com.ellerix.paycenter.service;

import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;

/**
 * Paycenter api Service.
 */
public interface IApiService {

    String execute(PayCenterBaseRequest request) throws Exception;

}
