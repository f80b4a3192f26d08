/*
 * Builds the reply object for an incoming transaction by mapping the request transaction id to its
 * response id. Only two request ids are recognized.
 */
package com.ellerix.paycenter.service.factory;

import com.ellerix.paycenter.domain.autopay.response.CmbcUnionpayResponse;
import com.ellerix.paycenter.enumeration.UnionpayTransEnum;

public class UnionpayNotifyResponseFactory {
    public static CmbcUnionpayResponse createResponse(String transId){
        CmbcUnionpayResponse cmbcUnionpayResponse = new CmbcUnionpayResponse();
        if (transId.equals(UnionpayTransEnum.签约状态推送.getRequestTransId())) {
            cmbcUnionpayResponse.setTransId(UnionpayTransEnum.签约状态推送.getResponseTransId());
        } else if (transId.equals(UnionpayTransEnum.车辆场内状态查询.getRequestTransId())) {
            cmbcUnionpayResponse.setTransId(UnionpayTransEnum.车辆场内状态查询.getResponseTransId());
        }
        // Any other id returns a reply with no transaction id set, and a null transId throws at
        // the first equals call.
        return cmbcUnionpayResponse;
    }
}
