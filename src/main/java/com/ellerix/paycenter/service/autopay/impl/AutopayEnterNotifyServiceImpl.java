/*
 * Records a car's entry for autopay: bizContent becomes EnterNotifyRequest, park code and order
 * number form the key, and a new autopay_order row is inserted as in park with autopay not opened.
 * A repeated notice for an existing key returns 405 and leaves the row untouched.
 */
package com.ellerix.paycenter.service.autopay.impl;

import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.paycenter.dao.autopay.AutopayOrderDao;
import com.ellerix.paycenter.domain.autopay.AutopayOrder;
import com.ellerix.paycenter.domain.autopay.request.EnterNotifyRequest;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.service.IApiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 无感支付入场通知 (银联): 记下车辆的在场订单 autopay_order
 */
@Service
public class AutopayEnterNotifyServiceImpl implements IApiService {

    @Autowired
    private AutopayOrderDao autopayOrderDao;

    @Override
    public String execute(PayCenterBaseRequest baseRequest) throws Exception {
        EnterNotifyRequest enterNotifyRequest = DataChangeTools.convert2bean(baseRequest.getBizContent(), EnterNotifyRequest.class);
        AutopayOrder autopayOrder = new AutopayOrder();
        autopayOrder.setParkCode(enterNotifyRequest.getParkCode());
        autopayOrder.setOrderNum(enterNotifyRequest.getOrderNum());
        // Looked up with a probe holding only park code and order number.
        if (autopayOrderDao.selectById(autopayOrder) != null) {
            return ResultTools.setResponse("405", CodeConstants.getName("405"));
        }
        autopayOrder.setPlateNum(enterNotifyRequest.getPlateNum());
        autopayOrder.setEnterTime(enterNotifyRequest.getEnterTime());
        // Status 1 is in park and openStatus 0 is not opened; the exit notice later sets status 0.
        autopayOrder.setStatus(1);
        autopayOrder.setOpenStatus(0);
        autopayOrderDao.insert(autopayOrder);
        return ResultTools.setResponse("200", CodeConstants.getName("200"));
    }
}
