/*
 * Runs bill reconciliation for one payment channel by turning a date range into one download
 * request per day and passing each to that channel's payment-center service. reconciliation picks
 * the channel from the request's server name. WX and ALI have their own methods, while CCB, YZ and
 * APP share a private helper that takes the service and a channel label for the response text.
 * Every path parses yyyy-MM-dd dates with one shared formatter, counts whole days, and downloads
 * either each day from start to end, pausing between days, or a single day. Any exception stops
 * the run and returns a 500 response; days already requested are not undone.
 */
package com.ellerix.paycenter.service.impl;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.api.ThirdReconciliationService;
import com.ellerix.paycenter.domain.normalpay.request.TransactionDetailsDownloadRequest;
import com.ellerix.paycenter.service.IPayCenterService;
import com.ellerix.paycenter.api.request.ReconciliationRequest;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 微信/支付宝/建行/云纵/APP对账接口实现类
 * 
 *
 */
@Service("thirdReconciliationService")
public class ThirdReconciliationServiceImpl implements ThirdReconciliationService {

	private static final Logger logger = LoggerFactory.getLogger(ThirdReconciliationServiceImpl.class);

	/**
	 * The five channel services are separate beans of one interface, chosen by bean name; the
	 * switch in reconciliation decides which one handles a request.
	 */
	@Autowired
	@Qualifier("payCenter4WxServiceImpl")
	private IPayCenterService payCenter4WxService;

	@Autowired
	@Qualifier("payCenter4AliServiceImpl")
	private IPayCenterService payCenter4AliService;

	@Autowired
	@Qualifier("payCenter4CcbServiceImpl")
	private IPayCenterService payCenter4CcbService;

	@Autowired
	@Qualifier("payCenter4YzServiceImpl")
	private IPayCenterService payCenter4YzService;

	@Autowired
	@Qualifier("payCenter4AppServiceImpl")
	private IPayCenterService payCenter4AppService;
	/**
	 * FastDateFormat is immutable and thread-safe, so this one instance can be shared by
	 * concurrent calls on the singleton service. Start and end times must match yyyy-MM-dd, or
	 * parse throws and the call returns 500.
	 */
	private FastDateFormat sf = FastDateFormat.getInstance("yyyy-MM-dd");

	/**
	 * Downloads WeChat bill details through payCenter4WxService one day at a time. The steps match
	 * the private reconciliation helper, but the result messages are fixed.
	 */
	@Override
	public ObjectResponse reconciliationWx(ReconciliationRequest reconciliationRequest) {
		// A null request is replaced by a new one, so the getters below never dereference null.
		if (reconciliationRequest == null) {
			reconciliationRequest = new ReconciliationRequest();
		}
		try {
			// 开始时间和结束时间都有数据
			if (StringUtils.isNotEmpty(reconciliationRequest.getStartTime())
					&& StringUtils.isNotEmpty(reconciliationRequest.getEndTime())) {
				Date st = sf.parse(reconciliationRequest.getStartTime());// 开始时间
				Date en = sf.parse(reconciliationRequest.getEndTime());// 结束时间
				long diffMillis = en.getTime() - st.getTime();// 得到两个时间段相差的天数
				// Adds 1,000,000 ms before integer division, so a span that falls just short of
				// whole days still counts them. Example: 2019-11-01 to 2019-11-03 gives
				// (172,800,000 + 1,000,000) / 86,400,000 = 2, and equal dates give 1,000,000 /
				// 86,400,000 = 0.
				long daysBetween = (diffMillis + (long) (1000 * 10 * 10 * 10)) / (24 * 60 * 60 * 1000);
				// A count of zero goes to the single-day branch. An end date one day before the
				// start gives -85,400,000 / 86,400,000, which truncates to 0, so only the start
				// date is downloaded.
				if (daysBetween > 0) {
					// The upper bound is inclusive, so a count of 2 runs i = 0, 1, 2 and downloads
					// three days, start and end included.
					for (int i = 0; i <= daysBetween; i++) {
						// Each day is built from st plus i days on a fresh Calendar, so month and
						// year rollovers follow the calendar: 2019-10-31 plus 1 gives 2019-11-01.
						Calendar cal = Calendar.getInstance();
						cal.setTime(st);
						cal.add(Calendar.DAY_OF_MONTH, i);
						Date d = cal.getTime();// 取到需要获取明细的每一天的时间
						String date = sf.format(d);// 需要获取明细的日期
						System.out.println(date);
						// Start and end are the same date, so each request covers exactly one day.
						TransactionDetailsDownloadRequest request = new TransactionDetailsDownloadRequest();
						request.setPark_id(reconciliationRequest.getParkId());// 停车场id
						request.setStartTime(date);
						request.setEndTime(date);
						payCenter4WxService.downloadTransactionDetails(request);

						// 每下载一天间隔一秒钟
						Thread.sleep(1000);
					}
				}
				// 开始时间和结束时间为同一天
				else {
					// A same-day range (and a reversed one, per the count above) becomes one
					// request for the start date only.
					TransactionDetailsDownloadRequest request = new TransactionDetailsDownloadRequest();
					request.setPark_id(reconciliationRequest.getParkId());// 停车场id
					request.setStartTime(reconciliationRequest.getStartTime());
					request.setEndTime(reconciliationRequest.getStartTime());
					payCenter4WxService.downloadTransactionDetails(request);
				}
			}
			// 开始时间或结束时间为空
			else {
				// Reached when either time is empty or null. Both request bounds take the start
				// time as it is, even when the start is the empty one, and no date parsing
				// happens.
				TransactionDetailsDownloadRequest request = new TransactionDetailsDownloadRequest();
				request.setPark_id(reconciliationRequest.getParkId());// 停车场id
				request.setStartTime(reconciliationRequest.getStartTime());
				request.setEndTime(reconciliationRequest.getStartTime());
				payCenter4WxService.downloadTransactionDetails(request);
			}
		} catch (Exception e) {
			// Only the message is logged, not the stack trace, and the response code is 500
			// whatever the cause.
			logger.error("对账生成失败!" + e.getMessage());
			return new ObjectResponse("500", "对账生成失败");
		}
		return new ObjectResponse("200", "微信账单生成成功");
	}

	/**
	 * Alipay counterpart of reconciliationWx using payCenter4AliService; the day count and
	 * branching rules are the same.
	 */
	@Override
	public ObjectResponse reconciliationZfb(ReconciliationRequest reconciliationRequest) {
		if (reconciliationRequest == null) {
			reconciliationRequest = new ReconciliationRequest();
		}
		try {
			// 开始时间和结束时间都有数据
			if (StringUtils.isNotEmpty(reconciliationRequest.getStartTime())
					&& StringUtils.isNotEmpty(reconciliationRequest.getEndTime())) {
				Date st = sf.parse(reconciliationRequest.getStartTime());// 开始时间
				Date en = sf.parse(reconciliationRequest.getEndTime());// 结束时间
				long diffMillis = en.getTime() - st.getTime();// 得到两个时间段相差的天数
				long daysBetween = (diffMillis + (long) (1000 * 10 * 10 * 10)) / (24 * 60 * 60 * 1000);
				if (daysBetween > 0) {
					for (int i = 0; i <= daysBetween; i++) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(st);
						cal.add(Calendar.DAY_OF_MONTH, i);
						Date d = cal.getTime();// 取到需要获取明细的每一天的时间
						String date = sf.format(d);// 需要获取明细的日期
						System.out.println(date);
						TransactionDetailsDownloadRequest request = new TransactionDetailsDownloadRequest();
						request.setPark_id(reconciliationRequest.getParkId());// 停车场id
						request.setStartTime(date);
						request.setEndTime(date);
						payCenter4AliService.downloadTransactionDetails(request);

						// 每下载一天间隔一秒钟
						Thread.sleep(1000);
					}
				}
				// 开始时间和结束时间为同一天
				else {
					TransactionDetailsDownloadRequest request = new TransactionDetailsDownloadRequest();
					request.setPark_id(reconciliationRequest.getParkId());// 停车场id
					request.setStartTime(reconciliationRequest.getStartTime());
					request.setEndTime(reconciliationRequest.getStartTime());
					payCenter4AliService.downloadTransactionDetails(request);
				}
			}
			// 开始时间或结束时间为空
			else {
				TransactionDetailsDownloadRequest request = new TransactionDetailsDownloadRequest();
				request.setPark_id(reconciliationRequest.getParkId());// 停车场id
				request.setStartTime(reconciliationRequest.getStartTime());
				request.setEndTime(reconciliationRequest.getStartTime());
				payCenter4AliService.downloadTransactionDetails(request);
			}
		} catch (Exception e) {
			logger.error("对账生成失败!" + e.getMessage());
			return new ObjectResponse("500", "对账生成失败");
		}
		return new ObjectResponse("200", "支付宝账单生成成功");
	}

	@Override
	public ObjectResponse reconciliation(ReconciliationRequest reconciliationRequest) {
		// Dispatches on the server name. The request and its server name must be non-null, because
		// switching on a null String throws NullPointerException before any per-channel null
		// handling runs.
		switch (reconciliationRequest.getServerName()) {
			case "WX-BILL":
				return reconciliationWx(reconciliationRequest);
			case "ALI-BILL":
				return reconciliationZfb(reconciliationRequest);
			case "CCB-BILL":
				return reconciliationCcb(reconciliationRequest);
			case "YZ-BILL":
				// YZ and APP go straight to the shared helper with their service and the label
				// used in the response message.
				return reconciliation(reconciliationRequest, payCenter4YzService, "云纵");
			case "APP-BILL":
				return reconciliation(reconciliationRequest, payCenter4AppService, "APP");
			default:
				// An unknown server name returns 500 without calling any service.
				return new ObjectResponse("500", "对账渠道不存在");
		}
	}

	@Override
	public ObjectResponse reconciliationCcb(ReconciliationRequest reconciliationRequest) {
		// The construction bank channel also uses the shared helper, and its label appears in both
		// the success and the failure message.
		return reconciliation(reconciliationRequest, payCenter4CcbService, "建设银行");
	}

	/**
	 * 按日期范围逐天下载渠道账单并对账
	 */
	private ObjectResponse reconciliation(ReconciliationRequest reconciliationRequest, IPayCenterService payCenterService, String channel) {
		if (reconciliationRequest == null) {
			reconciliationRequest = new ReconciliationRequest();
		}
		try {
			// 开始时间和结束时间都有数据
			if (StringUtils.isNotEmpty(reconciliationRequest.getStartTime())
					&& StringUtils.isNotEmpty(reconciliationRequest.getEndTime())) {
				Date st = sf.parse(reconciliationRequest.getStartTime());// 开始时间
				Date en = sf.parse(reconciliationRequest.getEndTime());// 结束时间
				long diffMillis = en.getTime() - st.getTime();// 得到两个时间段相差的天数
				long daysBetween = (diffMillis + (long) (1000 * 10 * 10 * 10)) / (24 * 60 * 60 * 1000);
				if (daysBetween > 0) {
					for (int i = 0; i <= daysBetween; i++) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(st);
						cal.add(Calendar.DAY_OF_MONTH, i);
						Date d = cal.getTime();// 取到需要获取明细的每一天的时间
						String date = sf.format(d);// 需要获取明细的日期
						System.out.println(date);
						TransactionDetailsDownloadRequest request = new TransactionDetailsDownloadRequest();
						request.setPark_id(reconciliationRequest.getParkId());// 停车场id
						request.setStartTime(date);
						request.setEndTime(date);
						// The caller supplies the channel service, so this one loop serves the
						// CCB, YZ and APP channels alike.
						payCenterService.downloadTransactionDetails(request);

						// 每下载一天间隔一秒钟
						Thread.sleep(1000);
					}
				}
				// 开始时间和结束时间为同一天
				else {
					TransactionDetailsDownloadRequest request = new TransactionDetailsDownloadRequest();
					request.setPark_id(reconciliationRequest.getParkId());// 停车场id
					request.setStartTime(reconciliationRequest.getStartTime());
					request.setEndTime(reconciliationRequest.getStartTime());
					payCenterService.downloadTransactionDetails(request);
				}
			}
			// 开始时间或结束时间为空
			else {
				TransactionDetailsDownloadRequest request = new TransactionDetailsDownloadRequest();
				request.setPark_id(reconciliationRequest.getParkId());// 停车场id
				request.setStartTime(reconciliationRequest.getStartTime());
				request.setEndTime(reconciliationRequest.getStartTime());
				payCenterService.downloadTransactionDetails(request);
			}
		} catch (Exception e) {
			logger.error("对账生成失败!" + e.getMessage());
			// Unlike the WX and ALI methods, the failure message here includes the channel label.
			return new ObjectResponse("500", channel + "对账生成失败");
		}
		return new ObjectResponse("200", channel + "账单生成成功");
	}

}
