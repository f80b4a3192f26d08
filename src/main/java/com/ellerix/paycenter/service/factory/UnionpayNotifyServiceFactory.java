/*
 * Returns the handler bean for a UnionPay TransId, matching UnionpayNotifyRequestFactory code for
 * code so each handler gets the request type it casts to.
 */
package com.ellerix.paycenter.service.factory;

import com.ellerix.paycenter.enumeration.UnionpayTransEnum;
import com.ellerix.paycenter.service.autopay.UnionpayNotifyService;
import com.ellerix.paycenter.service.utils.Spring;

/**
 * 按交易码取银联无感支付通知的处理类; 未知的交易码为 null
 */
public class UnionpayNotifyServiceFactory {
    public static UnionpayNotifyService createBean(String transId) {
        if (transId.equals(UnionpayTransEnum.签约状态推送.getRequestTransId())) {
            // Spring's default bean name is the class name with a lower-case first letter, so
            // renaming a handler class breaks this lookup.
            return (UnionpayNotifyService) Spring.getBean("unionpaySignedNotifyServiceImpl");
        } else if (transId.equals(UnionpayTransEnum.车辆场内状态查询.getRequestTransId())) {
            return (UnionpayNotifyService) Spring.getBean("unionpayCarStatusQueryServiceImpl");
        }
        return null;
    }
}
