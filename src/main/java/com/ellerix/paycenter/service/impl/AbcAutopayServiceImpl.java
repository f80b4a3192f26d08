/*
 * Sends parking entry, exit-charge, refund and status-query requests for one payment channel to a
 * remote service, and turns the replies into the project's standard result strings. Each remote
 * operation looks up the park's channel settings by park code, and returns code 2006 when none
 * exist. Otherwise it builds a channel request and passes it with those settings to the inherited
 * sendHttp, and abcResult then interprets the reply. Entry notification stores a per-plate signing
 * record, and exit charging only calls out when that record holds the success code, so entry must
 * come before charging. The test methods at the end post fixed sample requests directly.
 */
package com.ellerix.paycenter.service.impl;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.UUIDTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.paycenter.dao.ParkAbcnoseDao;
import com.ellerix.paycenter.dao.ParkAbcnoseSignDao;
import com.ellerix.paycenter.domain.ParkAbcnose;
import com.ellerix.paycenter.domain.ParkAbcnoseSign;
import com.ellerix.paycenter.domain.autopay.request.AbcEnterNotifyRequest;
import com.ellerix.paycenter.domain.autopay.request.AbcExitPayRequest;
import com.ellerix.paycenter.domain.autopay.request.AbcQueryPayRequest;
import com.ellerix.paycenter.domain.autopay.request.AbcQuerySignRequest;
import com.ellerix.paycenter.domain.autopay.request.AbcRefundRequest;
import com.ellerix.paycenter.domain.autopay.request.EnterNotifyRequest;
import com.ellerix.paycenter.domain.autopay.request.ExitNotifyRequest;
import com.ellerix.paycenter.domain.autopay.request.ExitpayRequest;
import com.ellerix.paycenter.domain.autopay.response.AbcEnterNotifyResponse;
import com.ellerix.paycenter.domain.request.RefundRequest;
import com.ellerix.paycenter.service.BaseAutopayAbcService;
import com.ellerix.paycenter.service.IAutopayService;
import com.ellerix.paycenter.tool.OkHttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.apache.http.util.TextUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AbcAutopayServiceImpl extends BaseAutopayAbcService implements IAutopayService {

    private static final Logger log = LoggerFactory.getLogger(AbcAutopayServiceImpl.class);
    /**
     * Park-level channel settings keyed by park code, supplying partner id, merchant id and
     * signing material.
     */
    @Autowired
    private ParkAbcnoseDao parkAbcnoseDao;
    /**
     * Per-plate signing records, written by enterNotify and read by exitpay before any charge is
     * sent.
     */
    @Autowired
    private ParkAbcnoseSignDao parkAbcnoseSignDao;
    /**
     * Success code of the remote service, compared both against live replies and against the
     * result code stored in signing records.
     */
    private static final String SUCCESS_CODE = "0000";

    /**
     * All five endpoint URLs share one configured base and differ only by path suffix, so changing
     * that property moves every call.
     */
    @Value("${paycenter.abc.quick-pay-park-url}/inPark")
    private String IN_PARK_URL;
    @Value("${paycenter.abc.quick-pay-park-url}/outParkWithHold")
    private String OUT_PARK_URL;
    @Value("${paycenter.abc.quick-pay-park-url}/queryOutParkWithHold")
    private String PAY_STATUS_URL;
    @Value("${paycenter.abc.quick-pay-park-url}/refundOutParkWithHold")
    private String REFUND_PAY_URL;
    @Value("${paycenter.abc.quick-pay-park-url}/queryContractType")
    private String QUERY_CONTRACT_URL;
    /**
     * Pattern for every time sent to the remote service, down to milliseconds; for example
     * 2020-11-19 16:05:12 is sent as 20201119160512000.
     */
    private static final String TIME_CONFIG = "yyyyMMddHHmmssSSS";

    /**
     * JSON keys that abcResult reads from the parsed reply body.
     */
    private String abcResultCodeKey = "resultCode"; //响应码
    private String abcResultDesKey = "resultDes"; //响应描述
    private String abcSeqNoKey = "abcSeqNo"; //农行交易流水号
    /**
     * Separates signature from JSON in both requests and replies; replies are split on it and the
     * second piece is parsed as JSON.
     */
    private char splitKey = '='; //分隔符
    /**
     * 入场通知
     *
     * @param request
     * @return
     */
    @Override
    public String enterNotify(EnterNotifyRequest request) {
        //参数检查
        String parkCode = request.getParkCode();
        // Without settings for this park nothing is sent and the caller gets 2006.
        ParkAbcnose parkAbcnose = parkAbcnoseDao.selectByParkCode(parkCode);
        if (parkAbcnose == null) {
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }
        //封装推送数据
        AbcEnterNotifyRequest abcEnterNotifyRequest = new AbcEnterNotifyRequest();
        abcEnterNotifyRequest.setCarNo(request.getPlateNum());
        // A new SimpleDateFormat is made on each call because instances are not thread-safe and
        // this singleton service bean is shared across requests.
        abcEnterNotifyRequest.setEntryTime(new SimpleDateFormat(TIME_CONFIG).format(DateUtil.parse(request.getEnterTime())));
        // The caller's order number is both the sequence number sent here and the one stored in
        // the signing record below.
        abcEnterNotifyRequest.setSeqNo(request.getOrderNum());
        abcEnterNotifyRequest.setPartnerId(parkAbcnose.getPartnerId());
        abcEnterNotifyRequest.setParkId(parkCode);
        String responseResult = sendHttp(IN_PARK_URL, abcEnterNotifyRequest, parkAbcnose);

        // Only a reply containing the separator is parsed for storage; any other reply stores
        // nothing and abcResult reports it as a 500.
        if (StrUtil.contains(responseResult, splitKey)) {
            //数据处理
            AbcEnterNotifyResponse abcEnterNotifyResponse = DataChangeTools.gson2bean(responseResult.split(String.valueOf(splitKey))[1], AbcEnterNotifyResponse.class);
            //农行返回成功或已有签约记录时入库
            ParkAbcnoseSign parkAbcnoseSign = parkAbcnoseSignDao.selectByPlateNum(request.getPlateNum());
            if (Objects.nonNull(abcEnterNotifyResponse)) {
                // A record is inserted when this reply succeeds, or when the plate already has a
                // record whatever this reply's code; e.g. a plate with an existing row and a
                // failing reply still gets a new row carrying the failing code.
                if (SUCCESS_CODE.equals(abcEnterNotifyResponse.getResultCode()) || Objects.nonNull(parkAbcnoseSign)) {
                    ParkAbcnoseSign abcnoseSign = new ParkAbcnoseSign();
                    // Copies same-named properties from the reply, including the result code that
                    // exitpay later checks; the following lines then set partner id, sequence
                    // number and plate from local data.
                    BeanUtils.copyProperties(abcEnterNotifyResponse, abcnoseSign);
                    abcnoseSign.setPartnerId(parkAbcnose.getPartnerId());
                    abcnoseSign.setSeqNo(request.getOrderNum());
                    abcnoseSign.setPlateNum(request.getPlateNum());
                    parkAbcnoseSignDao.intoParkAbcnoseSign(abcnoseSign);
                    log.info("[农行入场车场插入数据库数据] [{}] [{}]", abcEnterNotifyResponse, abcnoseSign);
                }
            }
        }
        log.info("[农行无感支付，入场通知] 参数 [{}] 返回 [{}]", request, responseResult);
        // The raw reply is reduced to 200 with the remote sequence number, or to 500 with a
        // message.
        return abcResult(responseResult);
    }

    /**
     * 出场通知
     *
     * @param request
     * @return
     */
    @Override
    public String exitNotify(ExitNotifyRequest request) {
        // Exit notification makes no remote call and always reports 200; charging is handled
        // separately by exitpay.
        log.info("[农行无感支付，出场通知] 参数 [{}]", request);
        return ResultTools.setResponse("200", CodeConstants.getName("200"));
    }

    /**
     * 出场扣费
     *
     * @param request
     * @param outTradeNo
     * @return
     */
    @Override
    public String exitpay(ExitpayRequest request, String outTradeNo) {
        String parkCode = request.getParkCode();
        ParkAbcnose parkAbcnose = parkAbcnoseDao.selectByParkCode(parkCode);
        if (parkAbcnose == null) {
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }
        AbcExitPayRequest abcExitPayRequest = new AbcExitPayRequest();
        abcExitPayRequest.setPartnerId(parkAbcnose.getPartnerId());
        // Merchant id falls back to the partner id when it is null or empty.
        abcExitPayRequest.setMerchantId(TextUtils.isEmpty(parkAbcnose.getMerchantId()) ? parkAbcnose.getPartnerId() : parkAbcnose.getMerchantId());
        abcExitPayRequest.setParkId(parkCode);
        abcExitPayRequest.setEntryTime(new SimpleDateFormat(TIME_CONFIG).format(DateUtil.parse(request.getEnterTime())));
        abcExitPayRequest.setExitTime(new SimpleDateFormat(TIME_CONFIG).format(DateUtil.parse(request.getExitTime())));
        abcExitPayRequest.setCarNo(request.getPlateNum());
        // The caller's outTradeNo serves as both the entry and the charge sequence number; refund
        // and queryPayStatus later refer back to it as the original sequence number.
        abcExitPayRequest.setEntrySeqNo(outTradeNo);
        abcExitPayRequest.setSeqNo(outTradeNo);
        abcExitPayRequest.setPayType("0001");
        // Pay time is the server's current time, not a value from the request.
        abcExitPayRequest.setPayTime(new SimpleDateFormat(TIME_CONFIG).format(new Date()));
        // The total is the full fee while the charged amount is only the unpaid part.
        abcExitPayRequest.setPayTotal(request.getTotalPrice());
        abcExitPayRequest.setPayAmt(request.getUnpayPrice());
        //通过库判断
        String responseResult = "";
        ParkAbcnoseSign parkAbcnoseSign = parkAbcnoseSignDao.selectByPlateNum(request.getPlateNum());
        // Only plates whose stored signing record carries the success code, as written by
        // enterNotify, are charged; a missing record or a failing stored code skips the remote
        // call entirely.
        if (Objects.nonNull(parkAbcnoseSign) && SUCCESS_CODE.equals(parkAbcnoseSign.getResultCode())) {
            responseResult = sendHttp(OUT_PARK_URL, abcExitPayRequest, parkAbcnose);
        }

        log.info("[农行无感支付，出场扣费] 参数 [{}] [{}] 返回  [{}]", request, outTradeNo, responseResult);
        return abcResult(responseResult);
    }

    /**
     * 退费流程
     *
     * @param request
     * @param outTradeNo
     * @param merDate
     * @return
     */
    @Override
    public String refund(RefundRequest request, String outTradeNo, String merDate) {
        String parkCode = request.getParkCode();
        ParkAbcnose parkAbcnose = parkAbcnoseDao.selectByParkCode(parkCode);
        if (parkAbcnose == null) {
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }
        AbcRefundRequest abcRefundRequest = new AbcRefundRequest();
        abcRefundRequest.setPartnerId(parkAbcnose.getPartnerId());
        // The refund's own trade number identifies this request and outTradeNo names the charge
        // being refunded; merDate is only logged.
        abcRefundRequest.setSeqNo(request.getRefundTradeNo());
        abcRefundRequest.setOrgSeqNo(outTradeNo);
        String responseResult = sendHttp(REFUND_PAY_URL, abcRefundRequest, parkAbcnose);
        log.info("[农行无感支付，退费流程] 参数 [{}] [{}] [{}] 返回 [{}]", request, outTradeNo, merDate, responseResult);
        return abcResult(responseResult);
    }


    /**
     * 解析农行无感支付返回结果
     *
     * @param responseResult
     * @return
     */
    private String abcResult(String responseResult) {
        // Expects replies shaped signature=JSON. Example: a body of
        // {"resultCode":"0000","abcSeqNo":"S1"} after the separator yields 200 carrying S1, while
        // any other resultCode yields 500 with resultDes as the message.
        if (StrUtil.contains(responseResult, splitKey)) {
            Map<String, Object> map = DataChangeTools.json2Map(responseResult.split(String.valueOf(splitKey))[1]);
            // Putting the constant first means a missing result code falls into the failure branch
            // instead of throwing.
            if (SUCCESS_CODE.equals(map.get(abcResultCodeKey))) {
                return ResultTools.setResponse("200", CodeConstants.getName("200"), map.get(abcSeqNoKey));
            } else {
                // resultDes is cast to String, so it must be text in the reply or the cast throws.
                return ResultTools.setResponse("500", (String) map.get(abcResultDesKey));
            }
        }
        // Replies without the separator, including the empty string from a skipped charge, are
        // returned verbatim as the 500 message.
        return ResultTools.setResponse("500", responseResult);
    }


    /**
     * 签约查询
     *
     * @param plateNum
     * @param parkCode
     * @return
     */
    @Override
    public String querySignedStatus(String plateNum, String parkCode) {
        // Asks the remote service for the plate's signing state; unlike enterNotify, the answer is
        // only returned and never stored.
        ParkAbcnose parkAbcnose = parkAbcnoseDao.selectByParkCode(parkCode);
        if (parkAbcnose == null) {
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }
        AbcQuerySignRequest abcQuerySignRequest = new AbcQuerySignRequest();
        abcQuerySignRequest.setPartnerId(parkAbcnose.getPartnerId());
        abcQuerySignRequest.setSeqNo("");
        abcQuerySignRequest.setCarNo(plateNum);
        String responseResult = sendHttp(QUERY_CONTRACT_URL, abcQuerySignRequest, parkAbcnose);

        log.info("[农行无感支付，签约查询] 参数 [{}] [{}] 返回 [{}]", plateNum, parkCode, responseResult);
        return abcResult(responseResult);
    }

    /**
     * 支付查询
     *
     * @param plateNum
     * @param parkCode
     * @param outTradeNo
     * @return
     */
    public String queryPayStatus(String plateNum, String parkCode, String outTradeNo) {
        // Not part of the overridden interface methods but follows the same lookup, send and
        // abcResult sequence.
        ParkAbcnose parkAbcnose = parkAbcnoseDao.selectByParkCode(parkCode);
        if (parkAbcnose == null) {
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }
        AbcQueryPayRequest abcQueryPayRequest = new AbcQueryPayRequest();
        abcQueryPayRequest.setParkId(parkCode);
        abcQueryPayRequest.setPartnerId(parkAbcnose.getPartnerId());
        abcQueryPayRequest.setCarNo(plateNum);
        // outTradeNo links this query to the charge sent by exitpay under that sequence number.
        abcQueryPayRequest.setOrgSeqNo(outTradeNo);
        // Each query gets a fresh short id as its own sequence number, so repeated queries are
        // separate requests.
        abcQueryPayRequest.setSeqNo(UUIDTools.generateShortUuid());
        String responseResult = sendHttp(PAY_STATUS_URL, abcQueryPayRequest, parkAbcnose);
        log.info("[农行无感支付，支付查询] 参数 [{}] [{}] [{}] 返回 [{}]", plateNum, parkCode, outTradeNo, responseResult);
        return abcResult(responseResult);
    }


    /*********************************             测试用例               **********************************/

    public void enterTest() {
        //封装推送数据
        String parkCode = "P1596626848";
        // Builds a fixed sample request, signs its JSON with a locally built settings object
        // holding only certificate path and password, then posts signature=JSON straight through
        // OkHttpUtil instead of sendHttp.
        AbcEnterNotifyRequest abcEnterNotifyRequest = new AbcEnterNotifyRequest();
        abcEnterNotifyRequest.setCarNo("豫A 5359A");
        abcEnterNotifyRequest.setEntryTime("20201119160512564");
        abcEnterNotifyRequest.setSeqNo("D2020111916oo0512564");
        abcEnterNotifyRequest.setPartnerId("YOUR_PARTNER_ID");
        abcEnterNotifyRequest.setParkId(parkCode);
        //测试证书
        ParkAbcnose parkAbcnose = new ParkAbcnose();
        parkAbcnose.setPfxPath("D:/Test/YOUR_PARTNER_ID.pfx");
        parkAbcnose.setPfxPWD("YOUR_PFX_PASSWORD");
        //签名
        String json = DataChangeTools.bean2gson(abcEnterNotifyRequest);
        // read_pfx_and_sha1withrsa is inherited; its output goes before the separator in the
        // posted body.
        String sign = read_pfx_and_sha1withrsa(json, parkAbcnose);
        //推送
        String result = null;
        try {
            result = OkHttpUtil.getInstance().postJson(IN_PARK_URL, sign + "=" + DataChangeTools.bean2gson(abcEnterNotifyRequest));
        } catch (Exception e) {
            // Exceptions are only printed, so the logged result stays null after a failed post.
            e.printStackTrace();
        }
        log.info("<农行无感支付> 返回结果：{}", result);
    }

    /**
     * Same flow as enterTest for an exit charge, posting the already signed JSON string as the
     * body.
     */
    public void exitpayTest() {
        String parkCode = "17";
        AbcExitPayRequest abcExitPayRequest = new AbcExitPayRequest();
        abcExitPayRequest.setPartnerId("YOUR_PARTNER_ID");
        abcExitPayRequest.setMerchantId("YOUR_PARTNER_ID");
        abcExitPayRequest.setParkId(parkCode);
        abcExitPayRequest.setEntryTime("20181019084039125");
        abcExitPayRequest.setExitTime("20181019094039125");
        abcExitPayRequest.setCarNo("京A12345");
        abcExitPayRequest.setEntrySeqNo("QP190430150325046081");
        abcExitPayRequest.setSeqNo("QP190528150425052238");
        abcExitPayRequest.setPayType("0001");
        abcExitPayRequest.setPayTime("20181019094039125");
        abcExitPayRequest.setPayTotal("0.02");
        abcExitPayRequest.setPayAmt("0.02");
        //测试证书
        ParkAbcnose parkAbcnose = new ParkAbcnose();
        parkAbcnose.setPfxPath("D:/Test/YOUR_PARTNER_ID.pfx");
        parkAbcnose.setPfxPWD("YOUR_PFX_PASSWORD");
        //签名
        String json = DataChangeTools.bean2gson(abcExitPayRequest);
        String sign = read_pfx_and_sha1withrsa(json, parkAbcnose);
        //推送
        String result = null;
        try {
            result = OkHttpUtil.getInstance().postJson(OUT_PARK_URL, sign + "=" + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        log.info("<农行无感支付> 返回结果：{}", result);
    }


    /**
     * Same flow for a refund request, which carries no park id.
     */
    public void refundTest() {
        AbcRefundRequest abcRefundRequest = new AbcRefundRequest();
        abcRefundRequest.setPartnerId("YOUR_PARTNER_ID");
        abcRefundRequest.setSeqNo("QP190528150425052249");
        abcRefundRequest.setOrgSeqNo("QP190528161459052249");
        //测试证书
        ParkAbcnose parkAbcnose = new ParkAbcnose();
        parkAbcnose.setPfxPath("D:/Test/YOUR_PARTNER_ID.pfx");
        parkAbcnose.setPfxPWD("YOUR_PFX_PASSWORD");
        //签名
        String json = DataChangeTools.bean2gson(abcRefundRequest);
        String sign = read_pfx_and_sha1withrsa(json, parkAbcnose);
        //推送
        String result = null;
        try {
            result = OkHttpUtil.getInstance().postJson(REFUND_PAY_URL, sign + "=" + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        log.info("<农行无感支付> 返回结果：{}", result);
    }

    /**
     * Same flow for a signing query; it first logs the current time and uses the current
     * millisecond count as sequence number.
     */
    public void querySignedStatusTest() {
        log.info("{}", DatePattern.NORM_DATETIME_FORMAT.format(new Date(System.currentTimeMillis())));
        AbcQuerySignRequest abcQuerySignRequest = new AbcQuerySignRequest();
        abcQuerySignRequest.setPartnerId("YOUR_PARTNER_ID");
        abcQuerySignRequest.setSeqNo(String.valueOf(System.currentTimeMillis()));
        abcQuerySignRequest.setCarNo("sdsd");
        //测试证书
        ParkAbcnose parkAbcnose = new ParkAbcnose();
        parkAbcnose.setPfxPath("D:/Test/YOUR_PARTNER_ID.pfx");
        parkAbcnose.setPfxPWD("YOUR_PFX_PASSWORD");
        //签名
        String json = DataChangeTools.bean2gson(abcQuerySignRequest);
        String sign = read_pfx_and_sha1withrsa(json, parkAbcnose);
        //推送
        String result = null;
        try {
            result = OkHttpUtil.getInstance().postJson(QUERY_CONTRACT_URL, sign + "=" + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        log.info("<农行无感支付> 返回结果：{}", result);
    }

    /**
     * Same flow for a payment status query, with fixed original and own sequence numbers.
     */
    public void queryPayStatusTest() {
        AbcQueryPayRequest abcQueryPayRequest = new AbcQueryPayRequest();
        abcQueryPayRequest.setParkId("17");
        abcQueryPayRequest.setPartnerId("YOUR_PARTNER_ID");
        abcQueryPayRequest.setCarNo("京A12345");
        abcQueryPayRequest.setOrgSeqNo("QP190528150425052238");
        abcQueryPayRequest.setSeqNo("QP190528150425052240");
        //测试证书
        ParkAbcnose parkAbcnose = new ParkAbcnose();
        parkAbcnose.setPfxPath("D:/Test/YOUR_PARTNER_ID.pfx");
        parkAbcnose.setPfxPWD("YOUR_PFX_PASSWORD");
        //签名
        String json = DataChangeTools.bean2gson(abcQueryPayRequest);
        String sign = read_pfx_and_sha1withrsa(json, parkAbcnose);
        //推送
        String result = null;
        try {
            result = OkHttpUtil.getInstance().postJson(PAY_STATUS_URL, sign + "=" + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        log.info("<农行无感支付> 返回结果：{}", result);
    }


}
