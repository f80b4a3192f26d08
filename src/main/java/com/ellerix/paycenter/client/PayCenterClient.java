/*
 * Signs a request with a third party's secret key, posts it as JSON to a park system's notify URL
 * and returns the raw response body.
 */
package com.ellerix.paycenter.client;

import cn.hutool.http.HttpRequest;

import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.SignTools;
import com.ellerix.paycenter.domain.ThirdInfo;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 通知车场系统的客户端: 请求以 pid 的密钥签名 (与 /parkpay 验签同一规则), JSON 发往车场系统的地址
 */
@Component
public class PayCenterClient {

    private static final Logger log = LoggerFactory.getLogger(PayCenterClient.class);

    /** 返回车场系统的响应体 (ObjectResponse 的 JSON) */
    public String sendPark(PayCenterBaseRequest request, ThirdInfo thirdInfo, String notifyUrl) {
        // The pid and the sign are written into the caller's own request object, so the caller
        // sees both afterwards; pid is set before the sign is computed from the request.
        request.setPid(thirdInfo.getPid());
        request.setSign(SignTools.getMD5Sign(request, thirdInfo.getSecretKey()));
        String body = JsonTools.toString(request);
        log.info("通知车场系统:{},请求:{}", notifyUrl, body);
        return HttpRequest.post(notifyUrl).body(body, "application/json;charset=UTF-8").execute().body();
    }
}
