/*
 * Converts a UnionPay notice's parameter map into the subclass its TransId needs, so the handler
 * chosen by UnionpayNotifyServiceFactory can cast it: SIGN_NOTIFY gives SignedNotifyRequest,
 * CAR_STATUS_QUERY gives CarStatusQueryRequest.
 */
package com.ellerix.paycenter.service.factory;

import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.paycenter.domain.autopay.request.CarStatusQueryRequest;
import com.ellerix.paycenter.domain.autopay.request.SignedNotifyRequest;
import com.ellerix.paycenter.domain.autopay.request.UnionpayBaseNotifyRequest;
import com.ellerix.paycenter.enumeration.UnionpayTransEnum;

import java.util.Map;

/**
 * 按交易码把银联无感支付通知的参数转为对应的请求类; 未知的交易码为 null
 */
public class UnionpayNotifyRequestFactory {
    public static UnionpayBaseNotifyRequest createRequest(String transId, Map<String, Object> requestMap) {
        // A null transId throws NullPointerException here rather than returning null.
        if (transId.equals(UnionpayTransEnum.签约状态推送.getRequestTransId())) {
            return DataChangeTools.convert2bean(requestMap, SignedNotifyRequest.class);
        } else if (transId.equals(UnionpayTransEnum.车辆场内状态查询.getRequestTransId())) {
            return DataChangeTools.convert2bean(requestMap, CarStatusQueryRequest.class);
        }
        // EXIT_PAY and unknown codes land here.
        return null;
    }
}
