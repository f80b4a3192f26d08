/*
 * Gives subclass controllers the same signature check and service lookup as ParkPayServiceImpl by
 * delegating to it. A failed check becomes a thrown ResponseBodyException. The local exception
 * handler renders that exception as the JSON fail body, so a subclass handler can call verifySign
 * first and simply continue on success.
 */
package com.ellerix.paycenter.controller;

import cn.hutool.json.JSONUtil;

import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.service.IApiService;
import com.ellerix.paycenter.service.rpc.ParkPayServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * 收单控制器基类: 验签和按serviceName取业务类与parkPayService共用一份代码;
 * 验签不过抛ResponseBodyException, 调用方收到与parkPayService相同的JSON错误
 */
public class BaseController {

    @Autowired
    private ParkPayServiceImpl parkPayService;

    protected ObjectResponse verifySign(PayCenterBaseRequest baseRequest) {
        ObjectResponse response = parkPayService.verifySign(baseRequest);
        if (!ResultTools.isSuccess(response)) {
            throw new ResponseBodyException(response.getCode(), response.getMsg());
        }
        return response;
    }

    protected IApiService getBean(String serviceName) {
        return parkPayService.getBean(serviceName);
    }

    @ExceptionHandler(ResponseBodyException.class)
    public String responseBodyException(ResponseBodyException e) {
        // The code and message come from the exception, which verifySign filled in from the failed
        // response.
        return JSONUtil.toJsonStr(ResultTools.fail(e.getCode(), e.getMessage()));
    }
}
