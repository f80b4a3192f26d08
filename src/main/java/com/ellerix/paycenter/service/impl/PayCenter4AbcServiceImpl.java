/*
 * Places parking-fee orders with the bank's payment client for one park and returns a JSON result
 * string built by ResultTools. doUnifiedOrder loads the park's bank record by park code, then
 * picks a path by trade type. For scan orders it matches the customer's pay code against two
 * patterns and calls wxScan or aliScan. For QR orders it calls qrCode. Each helper fills the
 * client request's order and request maps, posts them with that park merchant's parameters, and
 * turns the bank's return code into a success or a 1100 failure, which doUnifiedOrder passes on.
 */
package com.ellerix.paycenter.service.impl;

import com.abc.pay.client.JSON;
import com.abc.pay.client.ebus.AlipayRequest;
import com.abc.pay.client.ebus.PaymentRequest;
import com.abc.pay.client.ebus.UnifiedPaymentRequest;
import com.ellerix.commonbase.DateTools;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.constants.LogWarnTypeEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.config.AbcConfig;
import com.ellerix.paycenter.config.AbcParaWebMapConfig;
import com.ellerix.paycenter.dao.ParkAbcDao;
import com.ellerix.paycenter.domain.ParkAbc;
import com.ellerix.paycenter.domain.normalpay.request.TransactionDetailsDownloadRequest;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.paycenter.domain.request.PayResultRequest;
import com.ellerix.paycenter.domain.request.RefundRequest;
import com.ellerix.paycenter.enumeration.PayCenterTradeStatus;
import com.ellerix.paycenter.enumeration.SelectTradeType;
import com.ellerix.paycenter.service.IPayCenterService;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PayCenter4AbcServiceImpl implements IPayCenterService {

    private static final Logger log = LoggerFactory.getLogger(PayCenter4AbcServiceImpl.class);

    /**
     * Looks up the park's bank record, whose merchantId selects the merchant parameters each
     * helper posts with.
     */
    @Autowired
    private ParkAbcDao parkAbcDao;

    /**
     * Supplies the notify base URL that every helper uses to build ResultNotifyURL.
     */
    @Autowired
    private AbcConfig abcConfig;

    @Override
    public String doUnifiedOrder(UnifiedOrderRequest unifiedOrderRequest) {
        // Every order path needs this record, so an unknown park code ends the call with code 2006
        // before any request reaches the bank.
        ParkAbc parkAbc = parkAbcDao.selectByParkCode(unifiedOrderRequest.getParkCode());
        if (Objects.isNull(parkAbc)) {
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }
        //扫码支付
        if (SelectTradeType.ABC_SCAN.getCode().equals(unifiedOrderRequest.getSelectTradeType())) {
            //wx
            String wxP = "^1[0|1|2|3|4|5]\\d{16}$";
            //ali
            String aliP = "^(25|26|27|28|29|30)\\d{14,22}$";
            //微信反扫
            if (Pattern.matches(wxP, unifiedOrderRequest.getPayCode())) {
                // The WeChat pattern is tested first, so a code matching both patterns goes to
                // wxScan. The two patterns cannot both match, though: the WeChat one needs a
                // leading 1, and the Alipay one needs 25 to 30.
                ObjectResponse<String> wxScanResponse = wxScan(unifiedOrderRequest, parkAbc);
                if (ResultTools.isSuccess(wxScanResponse)) {
                    return ResultTools.setResponse("200", CodeConstants.getName("200"));
                } else {
                    // The code is replaced with 1100, but the bank's error message from the helper
                    // is kept so the caller sees why the order failed.
                    return ResultTools.setResponse("1100", wxScanResponse.getMsg());
                }
            }
            //支付宝反扫
            else if (Pattern.matches(aliP, unifiedOrderRequest.getPayCode())) {
                ObjectResponse<String> aliScanResponse = aliScan(unifiedOrderRequest, parkAbc);
                if (ResultTools.isSuccess(aliScanResponse)) {
                    return ResultTools.setResponse("200", CodeConstants.getName("200"));
                } else {
                    return ResultTools.setResponse("1100", aliScanResponse.getMsg());
                }
            }
            // Reached only when the pay code fits neither pattern, so no bank request is made.
            return ResultTools.setResponse("402",
                    "付款码格式错误");
        }
        // 农行二维码
        else if (SelectTradeType.ABC_QRCODE.getCode().equals(unifiedOrderRequest.getSelectTradeType())) {
            // Unlike the scan paths, success here has data to return: the QR content from the
            // bank, which is wrapped in a UnifiedOrderResponse.
            ObjectResponse<String> response = qrCode(unifiedOrderRequest, parkAbc);
            if (ResultTools.isSuccess(response)) {
                UnifiedOrderResponse unifiedOrderResponse = new UnifiedOrderResponse();
                unifiedOrderResponse.setPayInfo(response.getData());
                // WAIT is set because the bank has only issued a code, and the customer has not
                // paid yet.
                unifiedOrderResponse.setTradeStatus(PayCenterTradeStatus.WAIT.getCode());
                return ResultTools.setResponse(
                        "200",
                        CodeConstants.getName("200"),
                        unifiedOrderResponse);
            } else {
                return ResultTools.setResponse("1100", response.getMsg());
            }
        } else {
            // Any trade type other than ABC_SCAN or ABC_QRCODE is rejected here, before any bank
            // request.
            return ResultTools.setResponse("402", "下单类型不正确");
        }
    }

    /**
     * 微信反扫
     *
     * @param unifiedOrderRequest
     * @param parkAbc
     * @return
     */
    private ObjectResponse<String> wxScan(UnifiedOrderRequest unifiedOrderRequest,
                                          ParkAbc parkAbc) {
        UnifiedPaymentRequest tPaymentRequest = new UnifiedPaymentRequest();
        tPaymentRequest.dicOrder.put(AbcConfig.PayTypeID, "MICROPAY");
        // Date and time come from one instant, so they belong together even at midnight.
        Date now = new Date();
        tPaymentRequest.dicOrder.put(AbcConfig.OrderDate, DateTools.getFormat("yyyy/MM/dd", now));
        tPaymentRequest.dicOrder.put(AbcConfig.OrderTime, DateTools.getFormat("HH:mm:ss", now));
        // The bank order number is the park code with the trade number appended. For example, park
        // "P01" and trade "T9" give "P01T9", so the same trade number in two parks still gives
        // distinct order numbers.
        tPaymentRequest.dicOrder.put(AbcConfig.OrderNo, unifiedOrderRequest.getParkCode() + unifiedOrderRequest.getTradeNo());
        // 156 is the ISO 4217 numeric code for Chinese yuan.
        tPaymentRequest.dicOrder.put(AbcConfig.CurrencyCode, "156");
        // The price is divided by 100 as a double and sent as text. For example, 1250 becomes
        // "12.5" and 1000 becomes "10.0".
        tPaymentRequest.dicOrder.put(AbcConfig.OrderAmount, Double.valueOf(unifiedOrderRequest.getPrice()) / 100 + "");
        // The customer's scanned pay code goes in as the account number. The QR path has no pay
        // code, so it never sets this field.
        tPaymentRequest.dicOrder.put(AbcConfig.AccountNo, unifiedOrderRequest.getPayCode());
        tPaymentRequest.dicOrder.put(AbcConfig.InstallmentMark, "0");
        tPaymentRequest.dicOrder.put(AbcConfig.CommodityType, "0101");
        tPaymentRequest.dicOrder.put(AbcConfig.OrderDesc, "停车费用");

        //订单明细
        LinkedHashMap orderitem = new LinkedHashMap();
        orderitem.put(AbcConfig.ProductName, "停车费用");

        // The order carries a single line item, stored under key 1.
        tPaymentRequest.orderitems.put(1, orderitem);

        //请求参数
        //PaymentType  支付类型  PaymentLinkType  支付渠道(1=wap) 交易类型(1=h5_app) 在微信支付中：0：为微信公众号支付
        // 1：为手机浏览器支付；2：为微信扫码支付；3：原生app支付，
        //PaymentType  支付类型("8"为微信支付,"9"为ali)  PaymentLinkType 3为9的时候需要,"2"为ali反扫
        tPaymentRequest.dicRequest.put(AbcConfig.PaymentType, "8");
        tPaymentRequest.dicRequest.put(AbcConfig.PaymentLinkType, "2");
        tPaymentRequest.dicRequest.put(AbcConfig.NotifyType, "1");
        // The notify URL is the configured base with "/" before the pid and before the park code,
        // as the notice route /abc/notify/pay/{pid}/{parkCode} expects.
        tPaymentRequest.dicRequest.put(AbcConfig.ResultNotifyURL, abcConfig.getNotifyUrl() + "/" + unifiedOrderRequest.getPid() + "/" + unifiedOrderRequest.getParkCode());
        tPaymentRequest.dicRequest.put(AbcConfig.IsBreakAccount, "0");

        log.info("<农行微信反扫下单请求参数：> {}",JsonTools.toString(tPaymentRequest));
        // Posts with the parameter set registered for this park's merchantId, so each park is
        // charged under its own merchant.
        JSON json = tPaymentRequest.extendPostRequest(AbcParaWebMapConfig.get(parkAbc.getMerchantId()));

        String returnCode = json.GetKeyValue(AbcConfig.ReturnCode);
        String errorMessage = json.GetKeyValue(AbcConfig.ErrorMessage);
        // Only "0000" counts as success. Any other code logs a monitoring warning with the full
        // request and response, then returns a 1100 failure that carries the bank's error message.
        if (returnCode.equals("0000")) {
            // On success the value under "MSG" becomes the response data, although doUnifiedOrder
            // returns only a plain 200 for scan orders.
            return ResultTools.success(json.GetKeyValue("MSG"));
        }
        log.warn("<监控埋点> alarmType:{},keyword1:{},keyword2:{}", LogWarnTypeEnum.支付下单失败.name() + "-农行", JsonTools.toString(tPaymentRequest), json);
        return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(),
                errorMessage);
    }

    /**
     * 支付宝扫码
     *
     * @param unifiedOrderRequest
     * @param parkAbc
     * @return
     */
    private ObjectResponse<String> aliScan(UnifiedOrderRequest unifiedOrderRequest,
                                           ParkAbc parkAbc) {
        //创建请求类实例
        AlipayRequest tPaymentRequest = new AlipayRequest();
        // Built like wxScan except for the request class, PayTypeID and PaymentType "9", so a
        // change to shared fields such as order number, amount or notify URL must be made in all
        // three helpers.
        tPaymentRequest.dicOrder.put(AbcConfig.PayTypeID, "ALI_PAY");
        Date now = new Date();
        tPaymentRequest.dicOrder.put(AbcConfig.OrderDate, DateTools.getFormat("yyyy/MM/dd", now));
        tPaymentRequest.dicOrder.put(AbcConfig.OrderTime, DateTools.getFormat("HH:mm:ss", now));
        tPaymentRequest.dicOrder.put(AbcConfig.OrderNo, unifiedOrderRequest.getParkCode() + unifiedOrderRequest.getTradeNo());
        tPaymentRequest.dicOrder.put(AbcConfig.CurrencyCode, "156");
        // The same cents-to-units conversion as in wxScan applies. For example, 99 is sent as
        // "0.99".
        tPaymentRequest.dicOrder.put(AbcConfig.OrderAmount, Double.valueOf(unifiedOrderRequest.getPrice()) / 100 + "");
        tPaymentRequest.dicOrder.put(AbcConfig.AccountNo, unifiedOrderRequest.getPayCode());
        tPaymentRequest.dicOrder.put(AbcConfig.InstallmentMark, "0");
        tPaymentRequest.dicOrder.put(AbcConfig.CommodityType, "0101");
        tPaymentRequest.dicOrder.put(AbcConfig.OrderDesc, "停车费用");

        //订单明细
        LinkedHashMap orderitem = new LinkedHashMap();
        orderitem.put(AbcConfig.ProductName, "停车费用");

        tPaymentRequest.orderitems.put(1, orderitem);

        //请求参数
        //PaymentType  支付类型  PaymentLinkType  支付渠道(1=wap) 交易类型(1=h5_app) 在微信支付中：0：为微信公众号支付
        // 1：为手机浏览器支付；2：为微信扫码支付；3：原生app支付，
        //PaymentType  支付类型("8"为微信支付,"9"为ali)  PaymentLinkType 3为9的时候需要,"2"为ali反扫
        tPaymentRequest.dicRequest.put(AbcConfig.PaymentType, "9");
        tPaymentRequest.dicRequest.put(AbcConfig.PaymentLinkType, "2");
        tPaymentRequest.dicRequest.put(AbcConfig.NotifyType, "1");
        // The notify URL is built the same way as in wxScan, so notices for both scan types reach
        // the same route.
        tPaymentRequest.dicRequest.put(AbcConfig.ResultNotifyURL, abcConfig.getNotifyUrl() + "/" + unifiedOrderRequest.getPid() + "/" + unifiedOrderRequest.getParkCode());
        tPaymentRequest.dicRequest.put(AbcConfig.IsBreakAccount, "0");

        log.info("<农行微信反扫下单请求参数：> {}",JsonTools.toString(tPaymentRequest));
        // Uses the same per-merchant parameter lookup as the other helpers. The park record has
        // already been checked as non-null in doUnifiedOrder.
        JSON json = tPaymentRequest.extendPostRequest(AbcParaWebMapConfig.get(parkAbc.getMerchantId()));

        String returnCode = json.GetKeyValue(AbcConfig.ReturnCode);
        String errorMessage = json.GetKeyValue(AbcConfig.ErrorMessage);
        // The success test and the failure handling match wxScan.
        if (returnCode.equals("0000")) {
            return ResultTools.success(json.GetKeyValue("MSG"));
        }
        log.warn("<监控埋点> alarmType:{},keyword1:{},keyword2:{}", LogWarnTypeEnum.支付下单失败.name() + "-农行", JsonTools.toString(tPaymentRequest), json);
        return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(),
                errorMessage);
    }

    /**
     * 农行二维码
     *
     * @param unifiedOrderRequest
     * @param parkAbc
     * @return
     */
    private ObjectResponse<String> qrCode(UnifiedOrderRequest unifiedOrderRequest,
                                          ParkAbc parkAbc) {
        // A general payment request is used instead of the scan request classes, and no AccountNo
        // is set, because the bank issues a code for the customer to scan.
        PaymentRequest tPaymentRequest = new PaymentRequest();
        tPaymentRequest.dicOrder.put(AbcConfig.PayTypeID, "ImmediatePay");
        Date now = new Date();
        tPaymentRequest.dicOrder.put(AbcConfig.OrderDate, DateTools.getFormat("yyyy/MM/dd", now));
        tPaymentRequest.dicOrder.put(AbcConfig.OrderTime, DateTools.getFormat("HH:mm:ss", now));
        // The order number uses the same park-code-plus-trade-number form as the scan paths, so
        // one trade gets the same bank order number whichever path is taken.
        tPaymentRequest.dicOrder.put(AbcConfig.OrderNo, unifiedOrderRequest.getParkCode() + unifiedOrderRequest.getTradeNo());
        tPaymentRequest.dicOrder.put(AbcConfig.CurrencyCode, "156");
        // The price is converted the same way, from hundredths to units. For example, 500 is sent
        // as "5.0".
        tPaymentRequest.dicOrder.put(AbcConfig.OrderAmount, Double.valueOf(unifiedOrderRequest.getPrice()) / 100 + "");
        //分期付款：0：不分期1：分期(若使用分期功能,请联系农行业务经理)
        tPaymentRequest.dicOrder.put(AbcConfig.InstallmentMark, "0");
        //0301：虚拟商品 0202：实物商品
        tPaymentRequest.dicOrder.put(AbcConfig.CommodityType, "0202");
        tPaymentRequest.dicOrder.put(AbcConfig.OrderDesc, "停车费用");

        //订单明细
        LinkedHashMap orderitem = new LinkedHashMap();
        orderitem.put(AbcConfig.ProductName, "停车费用");

        tPaymentRequest.orderitems.put(1, orderitem);

        //请求参数
        //PaymentType  支付类型  PaymentLinkType  支付渠道(1=wap) 交易类型(1=h5_app) 在微信支付中：0：为微信公众号支付
        // 1：为手机浏览器支付；2：为微信扫码支付；3：原生app支付，
        //PaymentType  支付类型("8"为微信支付,"9"为ali)  PaymentLinkType 3为9的时候需要,"2"为ali反扫
        tPaymentRequest.dicRequest.put(AbcConfig.PaymentType, "A");
        tPaymentRequest.dicRequest.put(AbcConfig.PaymentLinkType, "2");
        tPaymentRequest.dicRequest.put(AbcConfig.NotifyType, "1");
        // As in the scan requests, this notify URL puts a "/" before the pid and before the park
        // code.
        tPaymentRequest.dicRequest.put(AbcConfig.ResultNotifyURL, abcConfig.getNotifyUrl() + "/" + unifiedOrderRequest.getPid() + "/" + unifiedOrderRequest.getParkCode());
        tPaymentRequest.dicRequest.put(AbcConfig.IsBreakAccount, "0");

        log.info("<农行下单请求参数：> {}",JsonTools.toString(tPaymentRequest));
        // Posts with the park merchant's parameters, as the scan helpers do.
        JSON json = tPaymentRequest.extendPostRequest(AbcParaWebMapConfig.get(parkAbc.getMerchantId()));

        String returnCode = json.GetKeyValue(AbcConfig.ReturnCode);
        String errorMessage = json.GetKeyValue(AbcConfig.ErrorMessage);
        // Success again means "0000", but here the data is read from "OneQRForAll", which
        // doUnifiedOrder returns to the caller as payInfo.
        if (returnCode.equals("0000")) {
            return ResultTools.success(json.GetKeyValue("OneQRForAll"));
        }
        // The failure warning reuses the order-failure alarm type with the "-农行" suffix, so all
        // three helpers report under one monitoring key.
        log.warn("<监控埋点> alarmType:{},keyword1:{},keyword2:{}", LogWarnTypeEnum.支付下单失败.name() + "-农行", JsonTools.toString(tPaymentRequest), json);
        return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(),
                errorMessage);
    }

    @Override
    public String doPayResult(PayResultRequest payResultRequest) {
        return null;
    }

    @Override
    public String doRefund(RefundRequest refundRequest) {
        return null;
    }

    @Override
    public String downloadTransactionDetails(TransactionDetailsDownloadRequest downloadRequest) {
        return null;
    }

}
