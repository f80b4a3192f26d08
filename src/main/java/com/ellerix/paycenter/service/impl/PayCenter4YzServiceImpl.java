package com.ellerix.paycenter.service.impl;

import cn.hutool.core.io.file.FileReader;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONObject;
import com.github.binarywang.wxpay.exception.WxPayException;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.CodeTools;
import com.ellerix.commonbase.DateTools;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.UUIDTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.constants.LogWarnTypeEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.config.YzConfig;
import com.ellerix.paycenter.constants.BillPlatform;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.dao.BillDao;
import com.ellerix.paycenter.dao.BillInfoDao;
import com.ellerix.paycenter.dao.ParkConfigDao;
import com.ellerix.paycenter.dao.ParkYzDao;
import com.ellerix.paycenter.dao.ReturnAccountDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.Bill;
import com.ellerix.paycenter.domain.BillInfo;
import com.ellerix.paycenter.domain.ParkConfig;
import com.ellerix.paycenter.domain.ParkYz;
import com.ellerix.paycenter.domain.ReturnAccount;
import com.ellerix.paycenter.domain.normalpay.request.TransactionDetailsDownloadRequest;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.paycenter.domain.normalpay.response.YzAdBaseResponse;
import com.ellerix.paycenter.domain.normalpay.response.YzBaseResponse;
import com.ellerix.paycenter.domain.normalpay.response.YzBillResponse;
import com.ellerix.paycenter.domain.normalpay.response.YzCreateParkResponse;
import com.ellerix.paycenter.domain.normalpay.response.YzInputLinkResponse;
import com.ellerix.paycenter.domain.normalpay.response.YzJsApiResponse;
import com.ellerix.paycenter.domain.normalpay.response.YzQueryInputStatusResponse;
import com.ellerix.paycenter.domain.normalpay.response.YzQueryResponse;
import com.ellerix.paycenter.domain.normalpay.response.YzV2ApiResponse;
import com.ellerix.paycenter.domain.request.PayResultRequest;
import com.ellerix.paycenter.domain.request.RefundRequest;
import com.ellerix.paycenter.domain.request.YzPayBillBaseResult;
import com.ellerix.paycenter.domain.request.YzPayBillDetailResult;
import com.ellerix.paycenter.enumeration.PayCenterTradeStatus;
import com.ellerix.paycenter.enumeration.SelectTradeType;
import com.ellerix.paycenter.service.IYzPayCenterService;
import com.ellerix.paycenter.tool.AmountUtils;
import com.ellerix.paycenter.tool.CsvUtil;
import com.ellerix.paycenter.tool.FileUtil;
import com.ellerix.paycenter.tool.SignatureHelper;
import com.ellerix.paycenter.tool.YzBillCsv;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *云纵支付接口
 */
@Service
public class PayCenter4YzServiceImpl implements IYzPayCenterService {

    private static final Logger log = LoggerFactory.getLogger(PayCenter4YzServiceImpl.class);

    /**
     * Per-park gateway settings. Payment and bill paths look rows up with selectByParkCode, while
     * the onboarding paths createPark and getResult use selectAllByParkCode.
     */
    @Autowired
    private ParkYzDao parkYzDao;

    /**
     * Supplies the sandbox flag, notify URLs, service name and private key path; endpoint URLs,
     * API names, versions, charset and sign type are read as static members of the same class.
     */
    @Autowired
    private YzConfig yzConfig;

    /**
     * Stored payment records, found by park code and trade number when ordering and by park code
     * and date when reconciling; tradePay and microPayErrorHandler update them in place.
     */
    @Autowired
    private AccountRecordDao accountRecordDao;

    /**
     * Remote park lookup, used by id during onboarding and by code or by type during
     * reconciliation.
     */
    @Autowired
    private ParkService parkService;

    /**
     * Daily summary rows per park, date and platform; downloadBill deletes them before saveBill
     * inserts, so a rerun replaces the day.
     */
    @Autowired
    private BillDao billDao;

    /**
     * Per-trade reconciliation lines, cleared and rewritten together with the daily summary.
     */
    @Autowired
    private BillInfoDao billInfoDao;

    /**
     * Holds the commission percentage per park, with a default config used when a park has none.
     */
    @Autowired
    private ParkConfigDao parkConfigDao;

    /**
     * Commission rows, at most one per trade number because addReturnAccount checks for an
     * existing row before inserting.
     */
    @Autowired
    private ReturnAccountDao returnAccountDao;

    /**
     * Routes an order by trade type and payer to tradePay, with type 1 for the WECHAT pay type and
     * 2 for ALIPAY. Scan results are passed on as code and message only, while in-app results
     * carry the UnifiedOrderResponse as data on success or become 1100 on failure.
     */
    @Override
    public String doUnifiedOrder(UnifiedOrderRequest unifiedOrderRequest) {
        // 查询是否开通智停宝
        ParkYz parkYz = parkYzDao.selectByParkCode(unifiedOrderRequest.getParkCode());
        // No ParkYz row means the park has not been set up for this gateway, so the order is
        // refused with 2006 before any call is made.
        if (Objects.isNull(parkYz)) {
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }

        // 判断是否是沙箱环境，如果是金额改为 1
        if (yzConfig.getUseSandboxEnv()) {
            // The caller's request object itself is changed, and tradePay sends this value as
            // total_amount.
            unifiedOrderRequest.setPrice("1");
        }

        //         判断支付方式
        if (SelectTradeType.YZ_SCAN.getCode().equals(unifiedOrderRequest.getSelectTradeType())) {
            // 扫码 正则表达式验证微信  验证支付宝
            String wxP = "^1[0|1|2|3|4|5]\\d{16}$";
            // The pay code picks the channel: the first pattern accepts 18 characters starting
            // with 1, the second a two-digit prefix from 25 to 30 followed by 14 to 22 digits, so
            // 16 to 24 characters. A code matching neither is rejected with 402 without calling
            // the gateway.
            String aliP = "^(25|26|27|28|29|30)\\d{14,22}$";
            if (Pattern.matches(wxP, unifiedOrderRequest.getPayCode())) {

                // A scan payment can block here while tradePay polls through up to ten 3-second
                // waits when the buyer still has to confirm.
                ObjectResponse response = tradePay(parkYz, 1, unifiedOrderRequest);

                return ResultTools.setResponse(response.getCode(),response.getMsg());

            } else if (Pattern.matches(aliP, unifiedOrderRequest.getPayCode())) {
                ObjectResponse response = tradePay(parkYz, 2, unifiedOrderRequest);

                return ResultTools.setResponse(response.getCode(),response.getMsg());
            } else {
                return ResultTools.setResponse("402", "付款码格式错误");
            }

        } else if (SelectTradeType.YZ_JSAPI.getCode().equals(unifiedOrderRequest.getSelectTradeType())) {
            // The openId is checked first, so a request carrying both an openId and a userId goes
            // the WECHAT way.
            if (StringUtils.isNotEmpty(unifiedOrderRequest.getOpenId())) {
                // 微信
                ObjectResponse<UnifiedOrderResponse> response = tradePay(parkYz, 1, unifiedOrderRequest);
                if(ResultTools.isSuccess(response)){
                    // On success the data is the UnifiedOrderResponse whose payInfo holds the
                    // gateway's trade_url and whose status is WAIT.
                    return ResultTools.setResponse("200", CodeConstants.getName("200"),response.getData());

                }
                return ResultTools.setResponse("1100", response.getMsg());

            } else if (StringUtils.isNotEmpty(unifiedOrderRequest.getUserId())) {
                // 支付宝
                ObjectResponse<UnifiedOrderResponse> response = tradePay(parkYz, 2, unifiedOrderRequest);
                if(ResultTools.isSuccess(response)){
                    return ResultTools.setResponse("200", CodeConstants.getName("200"),response.getData());

                }
                return ResultTools.setResponse("1100",  response.getMsg());

            } else {
                return ResultTools.setResponse("1100", "openId/userId 缺失");

            }

        } else {
            return ResultTools.setResponse("402", "下单类型不正确");
        }


    }

    /**
     * Queries one order's state by sub merchant and out trade number. Only a trade_status of
     * SUCCESS maps to 200; any other status, such as still waiting for the buyer, comes back as
     * 1100 with the status in the message, and microPayErrorHandler keeps polling on anything but
     * 200.
     */
    @Override
    public String doPayResult(PayResultRequest payResultRequest) {
        // 查询是否开通智停宝
        ParkYz parkYz = parkYzDao.selectByParkCode(payResultRequest.getParkCode());
        if (Objects.isNull(parkYz)) {
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }

        // 拼请求参数
        Map<String, Object> params = getBaseMap(YzConfig.QUERY_PAY, YzConfig.version2);
        Map<String, String> bizContentparams = Maps.newHashMap();
        bizContentparams.put("sub_mchid", parkYz.getSubMchid());
        // The query key is the "YZ" order number that tradePay placed, carried in outTradeNo.
        bizContentparams.put("out_trade_no", payResultRequest.getOutTradeNo());
        String jsonStr = JSONObject.toJSONString(bizContentparams);
        params.put("biz_content", jsonStr);
        // The private key is read from the configured path on every call, so a changed key file is
        // used by the next request.
        String sign = SignatureHelper.sign(params, new FileReader(yzConfig.getPrivateKeyPath()).readString(), YzConfig.signType);
        params.put("sign", sign);
        String result = HttpUtil.post(YzConfig.V2_URL, params);
        log.info("云纵订单查询请求:{},响应:{}", params, result);
        YzBaseResponse yzBaseResponse = JsonTools.toBean(result, YzBaseResponse.class);
        // A reply whose code is not the success code becomes 1100 with the gateway's own message.
        if (yzBaseResponse.getCode().equals(YzBaseResponse.SUCCESS)) {
            YzQueryResponse yzQueryResponse = JsonTools.toBean(yzBaseResponse.getBiz_content(), YzQueryResponse.class);
            if (yzQueryResponse.getTrade_status().equals("SUCCESS")) {
                return ResultTools.setResponse("200", CodeConstants.getName("200"));
            } else {
                return ResultTools.setResponse("1100", "状态:" + yzQueryResponse.getTrade_status());
            }
        } else {

            return ResultTools.setResponse("1100",  yzBaseResponse.getMsg());
        }
    }

    @Override
    public String doRefund(RefundRequest refundRequest) {
        return null;
    }

    /**
     * Reconciles one day for one park, or for every park of types 1 and 2 when no park code is
     * given. Parks without a ParkYz row are skipped, each downloadBill result is only logged, and
     * the method reports ok whatever those results were.
     */
    @Override
    public String downloadTransactionDetails(TransactionDetailsDownloadRequest request) {
        log.info("<云纵对账开始 请求参数>{}", request);
        List<Park> parkList = Lists.newArrayList();

        if (request.getParkCode() != null) {
            ObjectResponse<Park> parkResponse =  parkService.findByParkCode(request.getParkCode());
            parkList.add(parkResponse.getData());
        } else {
            parkList = getParks();
        }

        log.info("获取到车场数量:"+parkList.size());
        for (Park p : parkList) {
            //查询是否开通智停宝
            ParkYz parkYz = parkYzDao.selectByParkCode(p.getParkCode());
            if (Objects.isNull(parkYz)) {
                log.info("该车场没有开通云纵支付功能相关配置,车场号：{}", p.getParkCode());
                continue;
            }
            log.info("云纵正在对账 车场：{}", p.getParkName());

            // The start time serves as the bill date in its dashed form; downloadBill strips the
            // hyphens for the gateway and keeps the dashed form for the record query and stored
            // rows.
            ObjectResponse response = downloadBill(request.getStartTime(), parkYz);
            log.info("云纵对账完成 响应参数：{}", response);
        }
        return ResultTools.setResponse(CodeConstantsEnum.SUCCESS.getCode(), "ok");
    }

    /**
     * Onboards a park as a new merchant, or attaches it to an existing merchant when params carry
     * mchId. params also need parkAddressCode as three comma-separated parts, parkAddress,
     * linkName and linkPhone. A new merchant gets the onboarding link from getRedirectUrl, while
     * an attached park gets only its new sub merchant id.
     */
    @Override
    public ObjectResponse createPark(Integer parkId, Map<String, Object> params) {
        //校验车场是否存在
        ObjectResponse<Park> parkResponse =  parkService.findByParkId(parkId.longValue());
        // A failed park lookup is handed back unchanged, keeping its own code and message.
        if (!ResultTools.isSuccess(parkResponse)) {
            return parkResponse;
        }
        Park park = parkResponse.getData();
        ParkYz parkYz = parkYzDao.selectAllByParkCode(park.getParkCode());
        //已经进过件
        if (Objects.nonNull(parkYz)) {
            // An existing row means the park was already onboarded: attaching it to a merchant is
            // refused with 405, otherwise a fresh link is fetched and the row's status is set to 1
            // whatever the link call returned.
            if (params.get("mchId") != null) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_405.getCode(), "该车场已经进件,请勿操作");
            }
            ObjectResponse redirectUrl = getRedirectUrl(parkYz.getMchId());
            parkYz.setStatus(1);
            parkYzDao.updateById(parkYz);
            return redirectUrl;
        }
        Map<String, Object> baseMap = getBaseMap(YzConfig.CREATE_PARK, YzConfig.version2);
        String parkAddressCode = (String) params.get("parkAddressCode");
        // The address code must split on commas into at least three parts for province, city and
        // area; for "a,b,c" split[0] is "a", and fewer parts throw ArrayIndexOutOfBoundsException.
        String[] split = parkAddressCode.split(",");
        Map<String, Object> bizContentparams = Maps.newHashMap();
        // out_request_id is a fresh UUID each call, so retrying the same park sends a new request
        // id.
        bizContentparams.put("out_request_id", UUIDTools.getUuid());
        bizContentparams.put("parking_name", park.getParkName());
        bizContentparams.put("operation_type", 2);
        bizContentparams.put("record_space_count", park.getTotalPark());
        bizContentparams.put("province", split[0]);
        bizContentparams.put("city", split[1]);
        bizContentparams.put("area", split[2]);
        bizContentparams.put("address", params.get("parkAddress"));

        bizContentparams.put("link_name", params.get("linkName"));
        bizContentparams.put("link_phone", params.get("linkPhone"));
        // 如果是新进件 就是是boss_mobile
        // 跟进的场收没有商户号 需要传商户号
        if (params.get("mchId") != null) {
            bizContentparams.put("mch_id", params.get("mchId"));
        } else {
            // boss_mobile reuses linkPhone, so the contact and the owner mobile are the same
            // number; exactly one of mch_id or boss_mobile is sent.
            bizContentparams.put("boss_mobile", params.get("linkPhone"));
        }
        String jsonStr = JSONObject.toJSONString(bizContentparams);
        baseMap.put("biz_content", jsonStr);
        String sign = SignatureHelper.sign(baseMap, new FileReader(yzConfig.getPrivateKeyPath()).readString(), YzConfig.signType);
        baseMap.put("sign", sign);
        log.info("<云纵进件请求参数>：{}", baseMap);
        String result = HttpUtil.post(YzConfig.V2_URL, baseMap);
        log.info("<云纵进件响应参数>：{}", result);
        YzBaseResponse yzBaseResponse = JsonTools.toBean(result, YzBaseResponse.class);
        log.info("<云纵进件响应参数>：{}", yzBaseResponse);
        if (yzBaseResponse.getCode().equals(YzBaseResponse.SUCCESS)) {
            YzCreateParkResponse createParkResponse = JsonTools.toBean(yzBaseResponse.getBiz_content(), YzCreateParkResponse.class);
            //如果是跟进的车场无需创建数据库记录以下数据添加
            if (params.get("mchId") != null) {
                Map<String, String> subParams = Maps.newHashMap();
                // parking_id from the reply is returned as subMchId and no ParkYz row is written,
                // so getResult and the payment paths find no row for this park.
                subParams.put("subMchId", createParkResponse.getParking_id());
                return ResultTools.success(subParams);
            }
            //新进件,加数据库记录下数据
            parkYz = new ParkYz();
            // The row stores mch_id as MchId and parking_id as SubMchid; the payment calls later
            // send SubMchid as parking_id or sub_mchid.
            parkYz.setParkId(park.getId().intValue());
            parkYz.setParkCode(park.getParkCode());
            parkYz.setMchId(createParkResponse.getMch_id());
            parkYz.setSubMchid(createParkResponse.getParking_id());
            parkYz.setNotifyUrl(yzConfig.getWebNotifyUrl());
            parkYz.setCreateTime(new Date());
            parkYz.setStatus(1);
            // The row is inserted before the link is requested, so a failing getRedirectUrl still
            // leaves the park onboarded and a later createPark takes the existing-row branch.
            parkYzDao.insert(parkYz);

            return getRedirectUrl(createParkResponse.getMch_id());
        }
        return ResultTools.fail(yzBaseResponse.getCode(), yzBaseResponse.getMsg());
    }

    /**
     * Reports a park's onboarding progress: it looks up the park and its ParkYz row, queries the
     * gateway by merchant id, and returns account_state and wx_auth_state in a map; a missing park
     * or row gives 404.
     */
    @Override
    public ObjectResponse<Map<String, String>> getResult(Integer parkId) {
        Map<String, Object> params = getBaseMap(YzConfig.INPUT_QUERY, YzConfig.version2);

        ObjectResponse<Park> parkResponse =  parkService.findByParkId(parkId.longValue());
        if (!ResultTools.isSuccess(parkResponse)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "车场不存在");
        }
        Park park = parkResponse.getData();

        ParkYz parkYz = parkYzDao.selectAllByParkCode(park.getParkCode());
        if (Objects.isNull(parkYz)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "当前车场未开通支付，请重新开通");
        }

        Map<String, Object> bizContentparams = Maps.newHashMap();
        bizContentparams.put("mch_id", parkYz.getMchId());
        String jsonStr = JSONObject.toJSONString(bizContentparams);
        params.put("biz_content", jsonStr);
        String sign = SignatureHelper.sign(params, new FileReader(yzConfig.getPrivateKeyPath()).readString(), YzConfig.signType);
        params.put("sign", sign);
        String result = HttpUtil.post(YzConfig.V2_URL, params);
        log.info("云纵查询商户进件请求参数:{},响应参数:{}", params, result);
        YzBaseResponse yzBaseResponse = JsonTools.toBean(result, YzBaseResponse.class);
        if (yzBaseResponse.getCode().equals(YzBaseResponse.SUCCESS)) {
            YzQueryInputStatusResponse inputStatusResponse = JsonTools.toBean(yzBaseResponse.getBiz_content(), YzQueryInputStatusResponse.class);
            Map<String, String> resultMap = Maps.newHashMap();
            //协议签约状态
            resultMap.put("account_state", inputStatusResponse.getAccount_state());
            //实名认证状态
            resultMap.put("wx_auth_state", inputStatusResponse.getWx_auth_state());
            return ResultTools.success(resultMap);
        }
        return ResultTools.fail(yzBaseResponse.getCode(), yzBaseResponse.getMsg());
    }

    /**
     * Fetches advert data for the caller's IP and user agent. On code 200 each tracking URL is
     * requested before the data is returned; any other code returns success with no data.
     */
    @Override
    public ObjectResponse getAdvert(String userIp, String userAgent, Integer type) {
        Map<String,Object> params = Maps.newHashMap();
        params.put("clientIp", userIp);
        params.put("clientUa", userAgent);
        String result = HttpUtil.get(YzConfig.PAY_BANNER_URL, params);
        YzAdBaseResponse yzAdBaseResponse = JSONUtil.toBean(result, YzAdBaseResponse.class);
        if (yzAdBaseResponse.getCode() == 200) {
            List<String> trackUrl = yzAdBaseResponse.getData().getTrackUrl();
            // The tracking requests run one after another on the calling thread, each sending the
            // caller's user agent, and only the response body is logged.
            trackUrl.forEach(s -> {
                HttpResponse response = HttpRequest.get(s).header("User-Agent", userAgent).execute();
                log.info("广告trackUrl上报:{}",response.body());
            });
            return ResultTools.success(yzAdBaseResponse.getData());
        }
        return ResultTools.success();
    }

    /**
     * Collects parks of types 1 and 2 from the park service into one list, type 1 first, for
     * reconciling every park.
     */
    private List<Park> getParks() {
        List<Park> list = Lists.newArrayList();
        list.addAll(parkService.parkListByType(1).getData());
        list.addAll(parkService.parkListByType(2).getData());
        return list;
    }

    /**
     * Places one order and keeps the park's AccountRecord in step. type 1 sends pay_type WECHAT
     * and any other value ALIPAY. A fresh "YZ" order number is generated on each call and written
     * onto the record before the reply is judged.
     */
    private ObjectResponse<UnifiedOrderResponse>  tradePay(ParkYz parkYz, Integer type, UnifiedOrderRequest request) {
        Map<String, Object> params = getBaseMap(YzConfig.TRADE_PAY, YzConfig.version2);

        Map<String, String> bizContentparams = Maps.newHashMap();

        if (type.intValue() == 1) {
            bizContentparams.put("pay_type", "WECHAT");
        } else {
            bizContentparams.put("pay_type", "ALIPAY");
        }
        bizContentparams.put("parking_id", parkYz.getSubMchid());

        // Scan orders carry the buyer's pay code as auth_code and use CODEPAY; every other trade
        // type is sent as JSAPIPAY without auth_code.
        if (SelectTradeType.YZ_SCAN.getCode().equals(request.getSelectTradeType())) {
            // 扫码支付
            bizContentparams.put("auth_code", request.getPayCode());
            bizContentparams.put("pay_method", "CODEPAY");
        } else {
            //服务app支付
            bizContentparams.put("pay_method", "JSAPIPAY");
        }
        // The generated number goes to the gateway as out_trade_no, while the platform's own trade
        // number is sent in attach.
        String yzOutTradeNo = "YZ" + CodeTools.GenerateTradeNo();
        bizContentparams.put("total_amount", request.getPrice());
        bizContentparams.put("out_trade_no", yzOutTradeNo);
        bizContentparams.put("attach", request.getTradeNo());
        bizContentparams.put("subject", request.getProductInfo());
        // The notify URL is the configured base followed by pid and park code, e.g. base N, pid 7
        // and park code P give N/7/P.
        bizContentparams.put("notify_url", yzConfig.getNotifyUrl() + "/" + request.getPid() + "/" + request.getParkCode());
        bizContentparams.put("callback_url", request.getRetUrl());

        String jsonStr = JSONObject.toJSONString(bizContentparams);
        params.put("biz_content", jsonStr);
        String sign = SignatureHelper.sign(params, new FileReader(yzConfig.getPrivateKeyPath()).readString(), YzConfig.signType);
        params.put("sign", sign);

        String result = null;
        try {
            // A failed post only prints the stack trace and leaves result null.
            result = com.ellerix.paycenter.client.HttpUtil.doPost(YzConfig.V2_URL, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        log.info("云纵统一收单支付请求参数:{},响应参数:{}", params, result);
        YzBaseResponse yzBaseResponse = JsonTools.toBean(result, YzBaseResponse.class);
        // The record is found by park code and platform trade number and gets the new out trade
        // number right after the post, before the null check below, so even an order without a
        // reply leaves its number on the record; reconciliation matches bill rows on this
        // outTradeNo.
        AccountRecord accountRecord = accountRecordDao.selectByParkCodeAndTradeNo(request.getParkCode(), request.getTradeNo());
        //修改支付记录的 outTradeNo 方便对账查找
        if (Objects.nonNull(accountRecord)) {
            accountRecord.setOutTradeNo(yzOutTradeNo);
            accountRecordDao.update(accountRecord);
        }
        // No answer (the post failed): the record is left as it is and the call fails.
        if (Objects.isNull(yzBaseResponse)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "云纵请求失败");
        }

        // An in-app order only needs the gateway to accept it; the returned trade_url becomes
        // payInfo and the status is WAIT because nothing has been paid yet.
        if (SelectTradeType.YZ_JSAPI.getCode().equals(request.getSelectTradeType()) && yzBaseResponse.getCode().equals(YzBaseResponse.SUCCESS)) {
            //jsapi
            YzV2ApiResponse yzJsApiResponse = JSONUtil.toBean(yzBaseResponse.getBiz_content(), YzV2ApiResponse.class);
            UnifiedOrderResponse unifiedOrderResponse = new UnifiedOrderResponse();
            unifiedOrderResponse.setPayInfo(yzJsApiResponse.getTrade_url());
            unifiedOrderResponse.setTradeStatus(PayCenterTradeStatus.WAIT.getCode());
            return ResultTools.success(unifiedOrderResponse);
        }
        if (SelectTradeType.YZ_SCAN.getCode().equals(request.getSelectTradeType())) {
            // 扫码支付
            //支付失败
            if (!yzBaseResponse.getCode().equals(YzBaseResponse.SUCCESS)) {
                // A rejected scan order raises a monitoring warning and marks the record ERROR
                // with the current time as pay time.
                log.warn("<监控埋点> alarmType:{},keyword1:{},keyword2:{}", LogWarnTypeEnum.支付下单失败.name() + "-云纵", params, result);
                if (Objects.nonNull(accountRecord)) {
                    accountRecord.setStatus(PayCenterTradeStatus.ERROR.getCode());
                    accountRecord.setPayTime(new Date());
                    accountRecordDao.update(accountRecord);
                }
                return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), yzBaseResponse.getMsg());
            } else {
                YzV2ApiResponse yzV2ApiResponse = JSONUtil.toBean(yzBaseResponse.getBiz_content(), YzV2ApiResponse.class);
                // SUCCESS settles the record at once; WAIT_BUYER_PAY hands over to polling; any
                // other status falls through to the generic failure below without changing the
                // record's status.
                if ("SUCCESS".equals(yzV2ApiResponse.getTrade_status())) {
                    // 支付成功
                    if (Objects.nonNull(accountRecord)) {
                        // The gateway trade number and payer id are stored, and addReturnAccount
                        // then runs even when no record was found, failing inside its own try and
                        // writing nothing.
                        accountRecord.setStatus(PayCenterTradeStatus.SUCCESS.getCode());
                        accountRecord.setPayTime(new Date());
                        accountRecord.setCenterSeqId(yzV2ApiResponse.getTrade_no());
                        accountRecord.setOpenId(yzV2ApiResponse.getUser_id());
                        accountRecordDao.update(accountRecord);
                    }
                    //添加返佣记录
                    addReturnAccount(accountRecord, parkYz);
                    return ResultTools.success();
                } else if ("WAIT_BUYER_PAY".equals(yzV2ApiResponse.getTrade_status())) {
                    return microPayErrorHandler(yzV2ApiResponse, request, 0, parkYz, accountRecord);
                }
            }
        }
        // Reached for an in-app order the gateway rejected, or for a scan status other than
        // SUCCESS and WAIT_BUYER_PAY.
        return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), yzBaseResponse.getMsg());
    }

    /**
     * Places an in-app order through payUrl with YzConfig.version, not the V2_URL path used by
     * tradePay, sending openId as open_id for type 1 and userId otherwise. For type 1 the reply's
     * signing fields are repackaged as payParams for the client; for other types the gateway and
     * channel trade numbers are returned, in both cases as a map and as its JSON string.
     */
    public ObjectResponse<UnifiedOrderResponse>  sendJSPay(ParkYz parkYz, Integer type, UnifiedOrderRequest request) {
        Map<String, Object> params = getBaseMap(YzConfig.jsApiName, YzConfig.version);
        Map<String, String> bizContentparams = Maps.newHashMap();
        if (type.intValue() == 1) {
            bizContentparams.put("pay_type", "WECHAT");
        } else {
            bizContentparams.put("pay_type", "ALIPAY");
        }
        bizContentparams.put("mch_id", parkYz.getMchId());
        bizContentparams.put("sub_mchid", parkYz.getSubMchid());
        if (type.intValue() == 1) {
            bizContentparams.put("open_id", request.getOpenId());
        } else {
            bizContentparams.put("open_id", request.getUserId());
        }

        bizContentparams.put("total_amount", request.getPrice());
        // The generated out trade number is sent to the gateway but not written to any
        // AccountRecord here.
        bizContentparams.put("out_trade_no", "YZ" + CodeTools.GenerateTradeNo());
        bizContentparams.put("subject", request.getProductInfo());

        // extend_params is added only when the extra info parses; otherwise the order is sent
        // without it.
        Map<String, Map<String, Object>> extendMap = getStringBizMap(parkYz, request);
        if (Objects.nonNull(extendMap)) {
            bizContentparams.put("extend_params", JSONUtil.toJsonStr(extendMap));
        }
        bizContentparams.put("notify_url", yzConfig.getNotifyUrl() + "/" + request.getPid() + "/" + request.getParkCode());
        String jsonStr = JSONObject.toJSONString(bizContentparams);
        params.put("biz_content", jsonStr);
        String sign = SignatureHelper.sign(params, new FileReader(yzConfig.getPrivateKeyPath()).readString(), YzConfig.signType);
        params.put("sign", sign);
        log.info("<云纵js支付请求参数>：{}", params);
        String result = HttpUtil.post(YzConfig.payUrl, params);
        log.info("<云纵js支付响应参数>：{}", result);
        YzBaseResponse yzBaseResponse = JsonTools.toBean(result, YzBaseResponse.class);
        if (yzBaseResponse.getCode().equals(YzBaseResponse.SUCCESS)) {
            YzJsApiResponse yzJsApiResponse = JsonTools.toBean(yzBaseResponse.getBiz_content(), YzJsApiResponse.class);
            UnifiedOrderResponse unifiedOrderResponse = new UnifiedOrderResponse();
            Map map = Maps.newHashMap();
            if (type.intValue() == 1) {
                Map<String, String> payInfo = new HashMap<>();
                payInfo.put("appId", yzJsApiResponse.getAppid());
                payInfo.put("timeStamp", yzJsApiResponse.getTime_stamp());
                payInfo.put("nonceStr", yzJsApiResponse.getNonce_str());
                payInfo.put("package", yzJsApiResponse.getPackage_str());
                payInfo.put("signType", yzJsApiResponse.getPay_sign_type());
                payInfo.put("paySign", yzJsApiResponse.getPay_sign());
                map.put("payParams", payInfo);
            } else {
                map.put("tradeNo", yzJsApiResponse.getOut_trade_no());
                map.put("aliTradeNo", yzJsApiResponse.getChannel_trade_no());
            }
            unifiedOrderResponse.setMapPayInfo(map);
            unifiedOrderResponse.setPayInfo(JsonTools.toString(map));
            return ResultTools.success(unifiedOrderResponse);

        }
        log.warn("<监控埋点> alarmType:{},keyword1:{},keyword2:{}", LogWarnTypeEnum.支付下单失败.name() + "-云纵", params, request);
        return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), yzBaseResponse.getMsg());
    }

    /**
     * Builds the industry_reflux_info block from the request's extraInfo JSON: plateNum becomes
     * car_number, enterTime becomes einlass and the park's aliParkId becomes parking_id. Any
     * failure, such as missing extra info, a missing enterTime or an enterTime that is not an
     * Integer, is printed and yields null.
     */
    private Map<String, Map<String, Object>> getStringBizMap(ParkYz parkYz, UnifiedOrderRequest request) {
        try {
            Map<String, Object> extraMap =JsonTools.toBean(request.getExtraInfo(), Map.class);
            String plateNum = (String) extraMap.get("plateNum");
            Integer enterTime = (Integer) extraMap.get("enterTime");
            String aliParkId = parkYz.getAliParkId();
            Map<String, Object> sceneInfo = Maps.newHashMap();
            sceneInfo.put("parking_id", aliParkId);
            sceneInfo.put("car_number", plateNum);
            // enterTime is in seconds and is cast to long before multiplying, so the milliseconds
            // cannot overflow int; e.g. 1000 seconds becomes 1000000.
            sceneInfo.put("einlass", DateTools.getFormat((long) enterTime * 1000));
            Map<String, Map<String, Object>> extendMap = Maps.newHashMap();
            extendMap.put("industry_reflux_info", sceneInfo);
            return extendMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Settles a scan order still waiting for the buyer by polling. Each round sleeps 3 seconds and
     * calls doPayResult; a 200 marks the record SUCCESS and adds the commission, anything else
     * recurses with count plus one. At count 10 an exception ends the polling, so at most ten
     * queries and 30 seconds of sleep are spent, and the catch marks the record ERROR.
     */
    private ObjectResponse microPayErrorHandler(YzV2ApiResponse yzV2ApiResponse, UnifiedOrderRequest request, Integer count, ParkYz parkYz, AccountRecord accountRecord) {
        try {
            // The rounds run with count 0 to 9, each querying once, and the call with count 10
            // throws without querying.
            if (count == 10) {
                log.warn("<监控埋点> alarmType:{},keyword1:{},keyword2:{}", LogWarnTypeEnum.支付下单失败.name() + "-云纵-支付超时", request, yzV2ApiResponse);
                throw new WxPayException("支付超时");
            }
            // The status checked here always comes from the original reply, so later rounds take
            // the WAIT_BUYER_PAY branch again; the SUCCESS and FAIL branches act only when a first
            // call carries those statuses.
            if (yzV2ApiResponse.getTrade_status().equals("SUCCESS")) {
                // 支付成功
                if (Objects.nonNull(accountRecord)) {
                    accountRecord.setStatus(PayCenterTradeStatus.SUCCESS.getCode());
                    accountRecord.setPayTime(new Date());
                    accountRecord.setCenterSeqId(yzV2ApiResponse.getTrade_no());
                    accountRecord.setOpenId(yzV2ApiResponse.getUser_id());
                    accountRecordDao.update(accountRecord);
                }
                //添加返佣记录
                addReturnAccount(accountRecord, parkYz);
                return ResultTools.success();
            } else if (yzV2ApiResponse.getTrade_status().equals("FAIL")) {
                if (Objects.nonNull(accountRecord)) {
                    accountRecord.setStatus(PayCenterTradeStatus.ERROR.getCode());
                    accountRecord.setPayTime(new Date());
                    accountRecord.setCenterSeqId(yzV2ApiResponse.getTrade_no());
                    accountRecord.setOpenId(yzV2ApiResponse.getUser_id());
                    accountRecordDao.update(accountRecord);
                }
                return ResultTools.fail(CodeConstantsEnum.ERROR_1100);
            } else if (yzV2ApiResponse.getTrade_status().equals("WAIT_BUYER_PAY")) {
                //继续查询订单
                Thread.sleep(3000);
                // After the 3-second pause above, which blocks the calling thread and sends an
                // interrupt to the catch below, the order is queried by the out trade number from
                // the original reply.
                PayResultRequest payResultRequest = new PayResultRequest();
                payResultRequest.setParkCode(request.getParkCode());
                payResultRequest.setTradeNo(request.getTradeNo());
                payResultRequest.setOutTradeNo(yzV2ApiResponse.getOut_trade_no());
                String response = doPayResult(payResultRequest);
                if (ResultTools.isSuccess(response)) {
                    // 支付成功
                    if (Objects.nonNull(accountRecord)) {
                        // Trade number and payer id come from the original reply, since
                        // doPayResult returns only a code and message.
                        accountRecord.setStatus(PayCenterTradeStatus.SUCCESS.getCode());
                        accountRecord.setPayTime(new Date());
                        accountRecord.setCenterSeqId(yzV2ApiResponse.getTrade_no());
                        accountRecord.setOpenId(yzV2ApiResponse.getUser_id());
                        accountRecordDao.update(accountRecord);
                    }
                    //添加返佣记录
                    addReturnAccount(accountRecord, parkYz);
                    return ResultTools.success();
                } else {
                    return microPayErrorHandler(yzV2ApiResponse, request, count + 1, parkYz, accountRecord);
                }
            }
        } catch (Exception e) {
            // Any exception, including the timeout thrown above, marks the record ERROR without
            // setting a pay time.
            if (Objects.nonNull(accountRecord)) {
                accountRecord.setStatus(PayCenterTradeStatus.ERROR.getCode());
                accountRecordDao.update(accountRecord);
            }
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100);
        }
        // Reached when the original status is none of SUCCESS, FAIL and WAIT_BUYER_PAY.
        return ResultTools.fail(CodeConstantsEnum.ERROR_1100);
    }

    /**
     * Writes one commission row per trade, skipping trades that already have one. Any exception,
     * such as a null record, no config at all or a non-numeric percentage, is printed and
     * swallowed, so the payment result does not change.
     */
    private void addReturnAccount(AccountRecord accountRecord, ParkYz parkYz) {
        try {
            ParkConfig parkConfig = parkConfigDao.selectByParkId(parkYz.getParkId());
            if (Objects.isNull(parkConfig)) {
                parkConfig = parkConfigDao.selectDefaultConfig();
            }
            //添加返佣记录
            ReturnAccount returnAccount = returnAccountDao.selectByTradeNo(accountRecord.getTradeNo());
            if (Objects.isNull(returnAccount)) {
                returnAccount = new ReturnAccount();

                // paidPrice is AmountUtils.changeF2Y of the record's income, and the commission is
                // paidPrice times returnYz divided by 100: returnYz "5" gives ratio 0.05, so a
                // paidPrice of 10 yields 0.50.
                BigDecimal paidPrice = new BigDecimal(AmountUtils.changeF2Y(accountRecord.getIncome()));
                returnAccount.setPaidPrice(paidPrice);
                String returnYz = parkConfig.getReturnYz();
                // The percentage goes through float and back to a string, so the ratio is the
                // float's shortest decimal form, e.g. "0.05" for 5.
                Float f = Float.valueOf(returnYz)/100F;
                BigDecimal ratio = new BigDecimal(String.valueOf(f));
                returnAccount.setReturnPrice(paidPrice.multiply(ratio));

                returnAccount.setPaycenterAisle(1);
                returnAccount.setParkId(parkYz.getParkId());
                returnAccount.setTradeNo(accountRecord.getTradeNo());
                returnAccountDao.insert(returnAccount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconciles one park for one day: fetches the bill download URL, loads the park's records for
     * that date, parses the bill into the rows matching those records, then replaces the stored
     * summary and detail lines. A parse failure returns an error before anything is deleted, so
     * earlier results stay.
     */
    private ObjectResponse downloadBill(String billDate, ParkYz parkYz) {
        Map<String, Object> params = getBaseMap(YzConfig.billApiName, YzConfig.version);
        Map<String, String> bizContentparams = Maps.newHashMap();
        // Hyphens are stripped for bill_date only; the dashed form stays in use for the record
        // query and the stored rows.
        bizContentparams.put("bill_date", billDate.replace("-", ""));
        String jsonStr = JSONObject.toJSONString(bizContentparams);
        params.put("biz_content", jsonStr);
        String sign = SignatureHelper.sign(params, new FileReader(yzConfig.getPrivateKeyPath()).readString(), YzConfig.signType);
        params.put("sign", sign);
        log.info("<云纵账单下载请求>：{}", params);
        String result = HttpUtil.post(YzConfig.payUrl, params);
        log.info("<云纵账单下载响应>：{}", result);
        YzBaseResponse yzBaseResponse = JsonTools.toBean(result, YzBaseResponse.class);
        if (yzBaseResponse.getCode().equals(YzBaseResponse.SUCCESS)) {
            YzBillResponse yzBillResponse = JsonTools.toBean(yzBaseResponse.getBiz_content(), YzBillResponse.class);
            // The bill request names only the date; narrowing to this park happens by matching
            // bill rows against these records in analysisDownBill.
            List<AccountRecord> alist = accountRecordDao.selectByParkCodeAndDate(parkYz.getParkCode(), billDate, "YZ-");
            YzPayBillBaseResult yzPayBillBaseResult = analysisDownBill(yzBillResponse.getUrl(), alist);
            if (Objects.isNull(yzPayBillBaseResult)){
                return ResultTools.fail(CodeConstantsEnum.ERROR.getCode(),"解析文件异常");
            }

            //删除已对过的账
            billDao.deleteByParkidDate(parkYz.getParkId().longValue(), billDate, BillPlatform.YZ.getCode());
            // Together with the summary delete above, this clears the park's results for the date
            // and platform, so a rerun replaces them rather than adding to them.
            billInfoDao.deleteByParkidDate(parkYz.getParkId().longValue(), billDate, BillPlatform.YZ.getCode());
            saveBill(yzPayBillBaseResult, billDate, alist, parkYz);
            saveBillInfo(yzPayBillBaseResult, billDate, alist, parkYz);

            return ResultTools.success();
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), yzBaseResponse.getMsg());
    }

    /**
     * Writes the day's summary: platform count and total from the records, bill count and total
     * from the parsed bill. Totals are compared before the division by 100 and stored after it;
     * e.g. records of 150 and 250 against a bill total of 400 store 4 on both sides and give
     * result 1 when the counts also match.
     */
    private void saveBill(YzPayBillBaseResult baseResult, String date, List<AccountRecord> alist, ParkYz parkYz) {
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < alist.size(); i++) {
            AccountRecord accountRecord = alist.get(i);
            sum = sum.add(new BigDecimal(accountRecord.getIncome()));
        }
        Bill b = new Bill();
        b.setAppid(parkYz.getMchId());
        b.setParkId(parkYz.getParkId().longValue());
        b.setReportDate(date);
        b.setThirdCount(baseResult.getTotalRecord());
        BigDecimal thirdSum = new BigDecimal(baseResult.getTotalFee());
        b.setThirdTotal(thirdSum.divide(new BigDecimal(100)).toString());
        b.setBillPlatfrom(BillPlatform.YZ.getCode());
        b.setPlatformCount(alist.size());
        b.setPlatformTotal(sum.divide(new BigDecimal(100)).toString());
        b.setResult(1);
        // Count and sum must both match for result 1; compareTo ignores scale, so 400 and 400.0
        // count as equal.
        if (alist.size() != baseResult.getTotalRecord() || sum.compareTo(thirdSum) != 0) {
            b.setResult(2);
        }
        billDao.insert(b);
    }

    /**
     * Writes one detail line per trade, iterating whichever side has more rows: bill rows when the
     * bill has at least as many as the records, otherwise the records. Each income is divided by
     * 100 before comparing with the bill fee, so an income of 250 matches a fee of "2.50" and
     * gives result 1.
     */
    private void saveBillInfo(YzPayBillBaseResult baseResult, String date, List<AccountRecord> alist, ParkYz parkYz) {
        List<YzPayBillDetailResult> yzDetails = baseResult.getYzDetail();

        //第三方记录数大于等于平台
        if (yzDetails.size() >= alist.size()) {
            // In this branch only trades that appear in the bill are written; records missing from
            // the bill get no line.
            for (YzPayBillDetailResult detailResult : yzDetails) {
                BillInfo bf = new BillInfo();
                bf.setParkId(parkYz.getParkId());
                bf.setAppid(parkYz.getMchId());
                bf.setTradeTime(date);
                bf.setOutTradeNo(detailResult.getOutTradeNo());
                bf.setThirdTotal(Double.valueOf(detailResult.getTotalFee()));
                bf.setBillPlatfrom(BillPlatform.YZ.getCode());
                bf.setThirdStatus("SUCCESS");
                // Matching is by out trade number, and the first record with that number is used.
                AccountRecord filterResult = alist.stream().filter(accountRecord -> accountRecord.getOutTradeNo().equals(detailResult.getOutTradeNo())).findFirst().orElse(null);
                if (Objects.nonNull(filterResult)) {
                    Double aDouble = Double.valueOf(filterResult.getIncome()) / 100;
                    bf.setTradeNo(filterResult.getTradeNo());
                    bf.setPlatformTotal(aDouble);
                    // The platform status follows the record's stored status, while the result
                    // depends only on whether the amounts match.
                    if (PayCenterTradeStatus.SUCCESS.getCode().equals(filterResult.getStatus())) {
                        bf.setPlatformStatus("SUCCESS");
                    } else {
                        bf.setPlatformStatus("FAIL");
                    }
                    if (Double.valueOf(detailResult.getTotalFee()).equals(aDouble)) {
                        bf.setResult(1);
                    } else {
                        bf.setResult(2);
                    }
                    bf.setDescribe(detailResult.getDeviceInfo());
                } else {
                    bf.setPlatformStatus("FAIL");
                    bf.setDescribe("云平台没有此交易记录/或交易金额不对等,流水号 {}" + detailResult.getOutTradeNo());
                    bf.setResult(2);
                }
                billInfoDao.insert(bf);
            }
            //第三方记录数小于平台
        } else if (yzDetails.size() < alist.size()) {
            // When the records outnumber the bill rows every record is written with platform
            // status SUCCESS, whatever its stored status, and the bill side is marked FAIL where
            // no row matches.
            for (AccountRecord accountRecord : alist) {
                Double aDouble = Double.valueOf(accountRecord.getIncome()) / 100;
                BillInfo bf = new BillInfo();
                bf.setParkId(parkYz.getParkId());
                bf.setTradeTime(date);
                bf.setTradeNo(accountRecord.getTradeNo());
                bf.setOutTradeNo(accountRecord.getOutTradeNo());
                bf.setPlatformTotal(aDouble);
                bf.setBillPlatfrom(BillPlatform.YZ.getCode());
                bf.setPlatformStatus("SUCCESS");
                Optional<YzPayBillDetailResult> first = yzDetails.stream().filter(detailResult1 -> detailResult1.getOutTradeNo().equals(accountRecord.getOutTradeNo())).findFirst();
                if (first.isPresent()) {
                    YzPayBillDetailResult yzPayBillDetailResult = first.get();
                    bf.setThirdTotal(Double.valueOf(yzPayBillDetailResult.getTotalFee()));
                    bf.setThirdStatus("SUCCESS");
                    bf.setResult(bf.getThirdTotal().equals(aDouble) ? 1 : 2);
                } else {
                    bf.setThirdStatus("FAIL");
                    bf.setDescribe("第三方平台没有此交易记录,流水号 {}" + accountRecord.getOutTradeNo());
                    bf.setResult(2);
                }
                billInfoDao.insert(bf);
            }
        }
    }

    /**
     * Builds the envelope shared by the gateway calls: API name, configured service name, the
     * current time in milliseconds as a string, version, charset and sign type. The timestamp is
     * taken when the map is built, before biz_content and sign are added.
     */
    private Map<String, Object> getBaseMap(String apiName, String version) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("api_name", apiName);
        params.put("service_name", yzConfig.getServiceName());
        params.put("timestamp", System.currentTimeMillis() + "");
        params.put("version", version);
        params.put("charset", YzConfig.charset);
        params.put("sign_type", YzConfig.signType);
        return params;
    }

    /**
     * Downloads the bill into a file named with the current millisecond timestamp and parses it as
     * CSV. Only rows whose trade number is the out trade number of one of the park's records are
     * kept. Any failure returns null.
     */
    private YzPayBillBaseResult analysisDownBill(String billDownloadUrl, List<AccountRecord> alist) {
        // The fixed directory is created with any missing parents before the download.
        String basepath = "/data/temp/yz";
        File dir = new File(basepath);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        long filename = System.currentTimeMillis();
        String filePath = basepath + File.separator + filename + ".zip";
        YzPayBillBaseResult result = new YzPayBillBaseResult();
        List<YzPayBillDetailResult> detailResults = Lists.newArrayList();

        try {
            //下载文件
            FileUtil.downloadNet(billDownloadUrl, filePath);
            //解析文件
            File excelFile = new File(filePath);
            // The downloaded file, saved under a .zip name, goes straight to the CSV parser.
            List<YzBillCsv> list = CsvUtil.parseCsvToBean(excelFile, YzBillCsv.class);
            Integer total = 0;
            // Rows are kept only when their trimmed trade number equals a record's out trade
            // number, so rows without a matching record for this park and date are dropped.
            for (YzBillCsv yzBillCsv : list) {
                //只过滤车场的支付记录
                if (alist.stream().anyMatch(accountRecord -> yzBillCsv.getTradeNo().trim().equals(accountRecord.getOutTradeNo()))) {
                    //这里解析车场下的记录
                    YzPayBillDetailResult yzPayBillDetailResult = new YzPayBillDetailResult();
                    yzPayBillDetailResult.setTransactionId(yzBillCsv.getTransactionId().trim());
                    yzPayBillDetailResult.setTradeTime(yzBillCsv.getTime());
                    yzPayBillDetailResult.setAppId(yzBillCsv.getMchId().trim());
                    yzPayBillDetailResult.setOutTradeNo(yzBillCsv.getTradeNo().trim());
                    yzPayBillDetailResult.setTotalFee(yzBillCsv.getPrice().trim());
                    yzPayBillDetailResult.setTradeState("SUCCESS");
                    yzPayBillDetailResult.setDeviceInfo(yzBillCsv.getPayWay().trim() + "-" + yzBillCsv.getPayType().trim());
                    detailResults.add(yzPayBillDetailResult);
                    // Prices are turned into hundredths and truncated by intValue, e.g. "12.34"
                    // adds 1234; saveBill compares this total with the summed record incomes.
                    total = total + new BigDecimal(yzBillCsv.getPrice().trim()).multiply(BigDecimal.valueOf(100)).intValue();
                }
            }

            result.setYzDetail(detailResults);
            result.setTotalFee(total);
            // totalRecord counts only kept rows, which is the number saveBill compares with the
            // record count.
            result.setTotalRecord(detailResults.size());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks the gateway for a merchant's onboarding link by mch_id and returns mch_open_payment_url
     * as the response data; a rejected request returns the gateway's code and message.
     */
    public ObjectResponse getRedirectUrl(String mch_id) {
        Map<String, Object> params = getBaseMap(YzConfig.INPUT_PARK, YzConfig.version2);
        Map<String, Object> bizContentparams = Maps.newHashMap();
        bizContentparams.put("mch_id", mch_id);
        String jsonStr = JSONObject.toJSONString(bizContentparams);
        params.put("biz_content", jsonStr);
        String sign = SignatureHelper.sign(params, new FileReader(yzConfig.getPrivateKeyPath()).readString(), YzConfig.signType);
        params.put("sign", sign);
        log.info("<云纵获取链接请求参数>：{}", params);
        String result = HttpUtil.post(YzConfig.V2_URL, params);
        log.info("<云纵获取链接响应参数>：{}", result);
        YzBaseResponse yzBaseResponse = JsonTools.toBean(result, YzBaseResponse.class);
        if (yzBaseResponse.getCode().equals(YzBaseResponse.SUCCESS)) {
            YzInputLinkResponse yzInputLinkResponse = JsonTools.toBean(yzBaseResponse.getBiz_content(), YzInputLinkResponse.class);
            return ResultTools.success(yzInputLinkResponse.getMch_open_payment_url());
        }
        return ResultTools.fail(yzBaseResponse.getCode(), yzBaseResponse.getMsg());
    }
}
