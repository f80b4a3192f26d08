package com.ellerix.paycenter.service;

import com.ellerix.commonbase.domain.response.ObjectResponse;

import java.util.Map;

public interface IYzPayCenterService extends IPayCenterService {

    /**
     * Creates a park under parkId from a loose key-value map of settings.
     */
    ObjectResponse createPark(Integer parkId, Map<String, Object> param);

    /**
     * Returns the park's result as string pairs.
     */
    ObjectResponse<Map<String, String>> getResult(Integer parkId);

    /**
     * Fetches an advert for the user's IP and user agent, of the given type.
     */
    ObjectResponse getAdvert(String userIp, String userAgent, Integer type);

}
