package com.ellerix.paycenter.api;

import com.ellerix.paycenter.api.request.NotifyBaseRequest;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;

/**
 * 统一收单服务
 */
public interface IParkPayService {

    /**
     * 验签后按serviceName调用业务实现, 返回其JSON结果
     */
    String execute(PayCenterBaseRequest baseRequest);

    /**
     * 按serviceName把渠道的异步通知交给对应的处理类
     */
    String notifyResult(NotifyBaseRequest baseRequest);
}
