/*
 * Answers a UnionPay query on whether a plate is in park: after validation the notice is read as
 * CarStatusQueryRequest, the in-park autopay order for CarNo is looked up, and a success reply
 * carries the plate, a status and the enter time.
 */
package com.ellerix.paycenter.service.autopay.impl;

import com.ellerix.paycenter.dao.autopay.AutopayOrderDao;
import com.ellerix.paycenter.domain.autopay.AutopayOrder;
import com.ellerix.paycenter.domain.autopay.request.CarStatusQueryRequest;
import com.ellerix.paycenter.domain.autopay.request.UnionpayBaseNotifyRequest;
import com.ellerix.paycenter.domain.autopay.response.CmbcCarStatusQueryResponse;
import com.ellerix.paycenter.enumeration.UnionpayTransEnum;
import com.ellerix.paycenter.service.BaseUnionpayService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 银联无感支付 车辆场内状态查询: 按车牌查在场订单
 */
@Service
public class UnionpayCarStatusQueryServiceImpl extends BaseUnionpayService {

    @Autowired
    private AutopayOrderDao autopayOrderDao;

    @Override
    public String dealNotify(UnionpayBaseNotifyRequest request) throws Exception {
        validate(request);
        // The cast holds because the request factory builds CarStatusQueryRequest for this
        // TransId; another subtype would throw ClassCastException.
        CarStatusQueryRequest carStatusQueryRequest = (CarStatusQueryRequest) request;
        AutopayOrder autopayOrder = autopayOrderDao.selectInParkByPlateNum(carStatusQueryRequest.getCarNo());
        CmbcCarStatusQueryResponse response = new CmbcCarStatusQueryResponse();
        response.setCarNo(carStatusQueryRequest.getCarNo());
        // With an order found, Status "1" and its enter time; with none, Status "0" and a null
        // EnterTime.
        response.setStatus(autopayOrder == null ? "0" : "1");
        response.setEnterTime(autopayOrder == null ? null : autopayOrder.getEnterTime());
        return success(response, UnionpayTransEnum.车辆场内状态查询.getResponseTransId(), request);
    }
}
