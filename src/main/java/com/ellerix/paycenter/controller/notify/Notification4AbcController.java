/*
 * Handles payment result callbacks under /abc/notify/pay/{pid}/{parkCode}. The MSG parameter is
 * parsed by the bank SDK's PaymentResult. On success, the order number and the path's pid and park
 * code go to the notification service that the factory finds by bean name, and that service's
 * return value is wrapped in URL tags as the reply. Unsuccessful results are logged and answered
 * with ERROR.
 */
package com.ellerix.paycenter.controller.notify;

import com.abc.pay.client.ebus.PaymentResult;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.paycenter.service.INotificationService;
import com.ellerix.paycenter.service.PayCenterServiceFactory;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 农业银行支付异步通知
 */
@RestController
@RequestMapping("/abc")
public class Notification4AbcController {

	private static final Logger log = LoggerFactory.getLogger(Notification4AbcController.class);

	/**
	 * Bean name passed to the factory to select this channel's notification handler.
	 */
	private static final String ABC_BEAN = "notification4AbcServiceImpl";

	@Autowired
	private PayCenterServiceFactory payCenterServiceFactory;

	@RequestMapping(value = "/notify/pay/{pid}/{parkCode}")
	public String abcNotification(@PathVariable("pid") String pid, @PathVariable("parkCode") String parkCode,
			HttpServletRequest request)
			throws Exception {
		String msg = request.getParameter("MSG");
		PaymentResult tResult = new PaymentResult(msg);
		// 判断是否成功
		if (tResult.isSuccess()) {
			String orderNo = tResult.getValue("OrderNo");
			INotificationService notifyServiceImpl = payCenterServiceFactory.getNotifyServiceImpl(ABC_BEAN);
			return "<URL>" + notifyServiceImpl.doNotification(orderNo,pid, parkCode) + "</URL>";
		} else {
			log.info("<农业银行支付成功异步通知失败>>>>返回参数：{}", JsonTools.toString(tResult));
			return "ERROR";
		}
	}
}
