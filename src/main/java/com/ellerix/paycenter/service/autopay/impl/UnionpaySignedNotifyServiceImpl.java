/*
 * Applies a UnionPay sign-status push by plate: OperaType sign calls the DAO's open-status update
 * for CarNo, and any other value sets openStatus 0 on the car's in-park order if one exists.
 * Either way the reply is success with the sign response TransId, even when no order matched.
 */
package com.ellerix.paycenter.service.autopay.impl;

import com.ellerix.paycenter.dao.autopay.AutopayOrderDao;
import com.ellerix.paycenter.domain.autopay.AutopayOrder;
import com.ellerix.paycenter.domain.autopay.request.SignedNotifyRequest;
import com.ellerix.paycenter.domain.autopay.request.UnionpayBaseNotifyRequest;
import com.ellerix.paycenter.domain.autopay.response.CmbcUnionpayResponse;
import com.ellerix.paycenter.enumeration.UnionpayTransEnum;
import com.ellerix.paycenter.service.BaseUnionpayService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 银联无感支付 签约状态推送: sign 开通车辆在场订单的无感支付, cancel 关闭
 */
@Service
public class UnionpaySignedNotifyServiceImpl extends BaseUnionpayService {

    private static final Logger log = LoggerFactory.getLogger(UnionpaySignedNotifyServiceImpl.class);

    @Autowired
    private AutopayOrderDao autopayOrderDao;

    @Override
    public String dealNotify(UnionpayBaseNotifyRequest request) throws Exception {
        validate(request);
        SignedNotifyRequest signedNotifyRequest = (SignedNotifyRequest) request;
        log.info("[银联无感支付]签约状态推送: {}", signedNotifyRequest);
        // Exact match on "sign"; null or any other text, not just cancel, takes the closing
        // branch.
        if ("sign".equals(signedNotifyRequest.getOperaType())) {
            autopayOrderDao.updateOpenStatusByPlateNum(signedNotifyRequest.getCarNo());
        } else {
            // Only the row returned by the in-park lookup changes; no order means nothing is
            // written.
            AutopayOrder autopayOrder = autopayOrderDao.selectInParkByPlateNum(signedNotifyRequest.getCarNo());
            if (autopayOrder != null) {
                autopayOrder.setOpenStatus(0);
                autopayOrderDao.update(autopayOrder);
            }
        }
        return success(new CmbcUnionpayResponse(), UnionpayTransEnum.签约状态推送.getResponseTransId(), request);
    }
}
