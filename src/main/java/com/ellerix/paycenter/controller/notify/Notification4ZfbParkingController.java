/*
 * Receives Alipay parking-payment notifications, flattens the request parameters into a map,
 * passes the map to the notification service and answers Alipay according to the service's result.
 */
package com.ellerix.paycenter.controller.notify;

import com.ellerix.paycenter.service.impl.Notification4ZfbParkingServiceImpl;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 支付宝停车缴费异步通知(地址为 paycenter.ali.parking-notify-url)
 */
@RestController
@RequestMapping("/ali")
public class Notification4ZfbParkingController {

	private static final Logger log = LoggerFactory.getLogger(Notification4ZfbParkingController.class);

	@Autowired
	private Notification4ZfbParkingServiceImpl notification4ZfbParkingService;

	/**
	 * 支付宝只认应答"success", 否则重发通知
	 */
	@RequestMapping(value = "notify/parking")
	public String zfbParkingNotification(HttpServletRequest request) throws Exception {
		Map<String, String> params = new HashMap<>();
		// A parameter repeated in the request is joined with commas, so a=1&a=2 becomes a -> 1,2;
		// single values pass through unchanged.
		request.getParameterMap().forEach((name, values) -> params.put(name, String.join(",", values)));
		log.info("<支付宝停车缴费异步通知> 请求参数：{}", params);
		// Only an exact upper-case SUCCESS from the service yields success; any other value,
		// including null, makes the reply fail.
		return "SUCCESS".equals(notification4ZfbParkingService.doNotification(params)) ? "success" : "fail";
	}
}
