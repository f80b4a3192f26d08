/*
 * Declares park onboarding: registering a WeChat sub-merchant for a park, and creating a park with
 * Yz, getting its link and checking its status.
 */
package com.ellerix.paycenter.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;

import java.util.Map;

/**
 * 车场进件: 微信特约商户, 云纵
 */
public interface IAutoConfigService {

    ObjectResponse autoConfig4Wx(String subMchId, Integer parkId);

    ObjectResponse createPark4Yz(Integer parkId, Map<String, Object> params);

    ObjectResponse getLink4Yz(Integer parkId);

    ObjectResponse<Map<String, String>> queryYzStatus(Integer parkId);
}
