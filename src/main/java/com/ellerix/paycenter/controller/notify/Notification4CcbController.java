/*
 * Handles payment callbacks at /ccb/notify/pay. The raw query string is split into signed text and
 * signature and checked with the park's RSA public key before the order is processed. REMARK2
 * carries the park code, which also selects the key. REMARK1 carries pid and ORDERID carries the
 * order; both go to the notification service chosen by bean name. A failed verification returns
 * ERROR.
 */
package com.ellerix.paycenter.controller.notify;

import CCBSign.RSASig;

import com.ellerix.paycenter.dao.ParkCcbDao;
import com.ellerix.paycenter.domain.ParkCcb;
import com.ellerix.paycenter.service.INotificationService;
import com.ellerix.paycenter.service.PayCenterServiceFactory;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 建设银行支付异步通知
 */
@RestController
@RequestMapping("/ccb")
public class Notification4CcbController {

	private static final Logger log = LoggerFactory.getLogger(Notification4CcbController.class);

	private static final String CCB_BEAN = "notification4CcbServiceImpl";

	@Autowired
	private PayCenterServiceFactory payCenterServiceFactory;
	@Autowired
	private ParkCcbDao parkCcbDao;

	@RequestMapping(value = "notify/pay")
	public String ccbNotification(HttpServletRequest request)
			throws Exception {
		log.info("<建设银行异步通知> 请求参数：{}", request.getQueryString());
		// 验签
		Boolean verifySign = verifySign(request);
		if (verifySign) {
			String pid = request.getParameter("REMARK1");
			String parkCode = request.getParameter("REMARK2");
			String orderId = request.getParameter("ORDERID");
			INotificationService notifyServiceImpl = payCenterServiceFactory.getNotifyServiceImpl(CCB_BEAN);
			return notifyServiceImpl.doNotification(orderId, pid, parkCode);
		} 
		return "ERROR";
	}

	/**
	 * 验签
	 */
	private Boolean verifySign(HttpServletRequest request) {
		String queryString = request.getQueryString();
		// 签名前为原文，签名后为签名值
		String[] split = String.valueOf(queryString).split("&SIGN=");
		// 获取公钥
		String parkCode = request.getParameter("REMARK2");
		ParkCcb parkCcb = parkCcbDao.selectByParkCode(parkCode);
		// 无查询串、无签名或无此车场配置时验签不通过
		if (split.length < 2 || parkCcb == null) {
			return false;
		}
		// 验签
		RSASig rsaSig = new RSASig();
		rsaSig.setPublicKey(parkCcb.getPubKey());
		// The arguments are passed as the signature first, then the signed text.
		return rsaSig.verifySigature(split[1], split[0]);
	}
}
