/*
 * Records a car's exit for autopay: the ExitNotifyRequest is validated, the autopay_order row is
 * loaded by park code and order number, and its exit time and status 0 are written back. Missing
 * required fields return 400, an order with no entry record returns 404, otherwise 200.
 */
package com.ellerix.paycenter.service.autopay.impl;

import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.paycenter.dao.autopay.AutopayOrderDao;
import com.ellerix.paycenter.domain.autopay.AutopayOrder;
import com.ellerix.paycenter.domain.autopay.request.ExitNotifyRequest;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.service.IApiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 无感支付离场通知 (银联): 车辆的在场订单记为已离场
 */
@Service
public class AutopayExitNotifyServiceImpl implements IApiService {

    @Autowired
    private AutopayOrderDao autopayOrderDao;

    @Override
    public String execute(PayCenterBaseRequest baseRequest) throws Exception {
        ExitNotifyRequest exitNotifyRequest = DataChangeTools.convert2bean(baseRequest.getBizContent(), ExitNotifyRequest.class);
        if (!Validator.validate(exitNotifyRequest)) {
            return ResultTools.setResponse("400", CodeConstants.getName("400"));
        }
        AutopayOrder autopayOrder = new AutopayOrder();
        autopayOrder.setParkCode(exitNotifyRequest.getParkCode());
        autopayOrder.setOrderNum(exitNotifyRequest.getOrderNum());
        // The key-only probe is replaced by the loaded row, so the update below carries that row's
        // other fields.
        autopayOrder = autopayOrderDao.selectById(autopayOrder);
        if (autopayOrder == null) {
            return ResultTools.setResponse("404", CodeConstants.getName("404"));
        }
        // The exit time is stored as sent; a repeated notice simply overwrites it and returns 200
        // again.
        autopayOrder.setExitTime(exitNotifyRequest.getExitTime());
        autopayOrder.setStatus(0);
        autopayOrderDao.update(autopayOrder);
        return ResultTools.setResponse("200", CodeConstants.getName("200"));
    }
}
