/*
 * Supplies this bank's full and short display names to the notification flow inherited from
 * Notification4GanSuServiceImpl; all other behaviour comes from the parent.
 */
package com.ellerix.paycenter.service.impl;

import org.springframework.stereotype.Service;

/**
 * @Description <H3>建设银行支付异步通知: 订单号 (ORDERID = 车场号+交易号) 的流水置为成功并通知</H3>
 **/
@Service
public class Notification4CcbServiceImpl extends Notification4GanSuServiceImpl {

    @Override
    protected String bank() {
        return "建设银行";
    }

    @Override
    protected String bankAbbr() {
        return "建行";
    }
}
