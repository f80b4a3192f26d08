/*
 * Receives park payment requests posted as JSON, logs them, checks them with the inherited
 * verifySign, then looks up a service by the request's service name and returns the string that
 * service's execute produces.
 */
package com.ellerix.paycenter.controller.park;

import com.ellerix.commonbase.JsonTools;
import com.ellerix.paycenter.controller.BaseController;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.service.IApiService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ParkPayController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(ParkPayController.class);



    @PostMapping("/parkpay")
    public String parkpay(@RequestBody PayCenterBaseRequest baseRequest) throws Exception {

        log.info("<支付请求: >，{}", JsonTools.toString(baseRequest));

        //校验
        verifySign(baseRequest);
        // The caller's service name decides which service bean handles the request, so this one
        // endpoint serves several operations.
        String serviceName = baseRequest.getServiceName();
        IApiService apiService = getBean(serviceName);
        return apiService.execute(baseRequest);


    }






}
