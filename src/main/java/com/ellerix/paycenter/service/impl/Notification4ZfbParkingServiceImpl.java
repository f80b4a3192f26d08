/*
 * Two independent flows for Alipay parking. doNotification verifies an Alipay callback, marks the
 * ZfbOrder paid on trade_status_sync, and forwards bizType 1 orders to INotifyService.
 * notifyZfbAutoPay pushes a no-sense-pay result to the on-street service. It serializes the
 * request to JSON and RSA-encrypts it with a classpath public key. It then Base64-encodes the
 * result, signs it with an MD5 scheme using PID and KEY, and POSTs it. A missing order, missing
 * config or failed signature is answered SUCCESS, while other unprocessed outcomes are answered
 * ERROR.
 */
package com.ellerix.paycenter.service.impl;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONUtil;

import com.alipay.api.internal.util.AlipaySignature;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.config.AliConfig;
import com.ellerix.paycenter.dao.ZfbOrderDao;
import com.ellerix.paycenter.domain.ZfbOrder;
import com.ellerix.paycenter.domain.aliparking.ZfbPayParkConfig;
import com.ellerix.paycenter.domain.rmps.NotifyRmpOrderRequest;
import com.ellerix.paycenter.domain.rmps.NotifyRmpOrderResponse;
import com.ellerix.paycenter.enumeration.PayCenterTradeStatus;
import com.ellerix.paycenter.service.utils.TranslateConfigUtils;
import com.ellerix.paycenter.tool.RSAUtils;
import com.ellerix.web.api.INotifyService;
import com.ellerix.web.api.request.Notification4PayRequest;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 支付宝停车缴费通知 处理类
 */
@Service
public class Notification4ZfbParkingServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(Notification4ZfbParkingServiceImpl.class);

    private static final String SUCCESS = "SUCCESS";
    private static final String ERROR = "ERROR";

    @Autowired
    private ZfbOrderDao zfbOrderDao;

    @Autowired
    private INotifyService notifyService;

    @Autowired
    private AliConfig aliConfig;

    @Autowired
    private TranslateConfigUtils translateConfigUtils;

    /**
     * 用于-生成支付宝无感支付通知请求的签名
     */
    private static final String PID = "YOUR_ACCESS_CODE";
    /**
     * PID is sent as the Access-Code header, and both PID and KEY feed the request signature in
     * notifyZfbAutoPay.
     */
    private static final String KEY = "YOUR_ACCESS_KEY";

    /**
     * 处理支付宝停车缴费通知
     * @param params
     * @return
     */
    public String doNotification(Map<String, String> params) throws Exception {
        // 获取支付宝返回的订单信息
        String outTradeNo = params.get("out_trade_no");
        ZfbOrder zfbOrder = zfbOrderDao.selectByOutTradeNo(outTradeNo);

        // 验证交易流水是否存在
        if (Objects.isNull(zfbOrder)) {
            log.warn("[支付宝停车缴费异步通知]交易流水号不存在,交易流水号[{}]", outTradeNo);
            // An unknown order is acknowledged with SUCCESS rather than ERROR, so it is reported
            // as handled and nothing is changed.
            return SUCCESS;
        }

        // 查询支付配置参数
        ZfbPayParkConfig zfbPayParkConfig = translateConfigUtils.getByParkCode(zfbOrder.getParkCode());
        if (Objects.isNull(zfbPayParkConfig)) {
            log.warn("[支付宝停车缴费异步通知]支付配置未开通,车场编号[{}]", zfbOrder.getParkCode());
            // The park's config supplies the Alipay public key used to verify this park's
            // callbacks.
            return SUCCESS;
        }

        // 验报文签名签名
        if (!AlipaySignature.rsaCheckV1(params, zfbPayParkConfig.getAliPublicKey(), AliConfig.CHARSET, AliConfig.SIGNTYPE)) {
            // A failed signature is also answered SUCCESS, and the order is left untouched.
            log.warn("[支付宝停车缴费异步通知]签名验证失败,车场编号[{}]", zfbOrder.getParkCode());
            return SUCCESS;
        }

        // Only trade_status_sync is processed; any other notify_type falls through to ERROR.
        String notifyType = params.get("notify_type");
        // 如果是交易成功结果
        if(notifyType.equals("trade_status_sync")){
            // The order is saved with fixed status and payType codes, and payTime and updateTime
            // are both set to now.
            zfbOrder.setStatus(0);
            zfbOrder.setPayTime(DateTime.now());
            zfbOrder.setPayType(1);
            zfbOrder.setUpdateTime(DateUtil.date());
            zfbOrderDao.updateById(zfbOrder);
            // Only bizType 1 orders are forwarded downstream. Other bizTypes keep the update above
            // but are answered ERROR.
            if (zfbOrder.getBizType().intValue() == 1){
                Notification4PayRequest notification4payRequest = new Notification4PayRequest();
                notification4payRequest.setPrice(zfbOrder.getAmount().toString());
                notification4payRequest.setTradeStatus(PayCenterTradeStatus.SUCCESS.getCode());
                notification4payRequest.setTradeNo(zfbOrder.getTradeNo());
                notification4payRequest.setExtraInfo(zfbOrder.getContent());
                // The reply mirrors the downstream result: success gives SUCCESS, and anything
                // else is logged and gives ERROR.
                ObjectResponse response = notifyService.payNotify(notification4payRequest);
                if (!ResultTools.isSuccess(response)) {
                    log.warn("[支付宝停车缴费异步通知]-场库通知返回失败:{}", response);
                }
                return ResultTools.isSuccess(response) ? SUCCESS : ERROR;
            }
        }
        return ERROR;
    }


    /**
     * 通知路内支付宝无感支付结果
     * @param notifyRmpOrderRequest
     * @return
     */
    public ObjectResponse notifyZfbAutoPay(NotifyRmpOrderRequest notifyRmpOrderRequest) {
        // Any exception from encryption, the HTTP call or response parsing is caught and returned
        // as an ERROR fail result instead of propagating.
        try {
            String jsonStr = JSONUtil.toJsonStr(notifyRmpOrderRequest);

            // 公钥随程序打包, 从classpath读取(在jar中同样可读)
            String publicKey = ResourceUtil.readUtf8Str("lib/r/public.key");

            // The JSON bytes are encrypted with the public key bundled on the classpath.
            byte[] bytes = RSAUtils.encryptByPublicKey(jsonStr.getBytes(), publicKey);

            // base64编码
            String baseData = new String(Base64.getEncoder().encode(bytes));
            // md5并转换为小写
            String md5Data = DigestUtils.md5Hex(baseData.getBytes(StandardCharsets.UTF_8)).toLowerCase();
            // md5格式字符串+‘&’+pid+‘&’+key 的MD5值为签名值
            String signContent = md5Data +
                    "&" +
                    PID +
                    "&" +
                    KEY;

            // The signature is md5 of "md5(body)&PID&KEY", so it depends only on the transmitted
            // body and the two constants.
            String sign = DigestUtils.md5Hex(signContent.getBytes(StandardCharsets.UTF_8));

            // The call waits at most 5000 ms, and the headers carry the signature and PID.
            String responseStr = HttpRequest.post(aliConfig.getAutoPaySuccess())
                    .header("Access-Signature", sign)
                    .header("Access-Code", PID)
                    .timeout(5000)
                    .body(baseData)
                    .execute()
                    .body();

            log.info("[支付宝无感通知路内]请求参数:[{}].响应参数[{}]", jsonStr, responseStr);

            NotifyRmpOrderResponse notifyRmpOrderResponse = JSONUtil.toBean(responseStr, NotifyRmpOrderResponse.class);
            // Only a code of 200 counts as success; any other code returns ERROR_1100 with the
            // service's own msg.
            if (200 == notifyRmpOrderResponse.getCode()) {
                return ResultTools.success();
            }
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), notifyRmpOrderResponse.getMsg());

        } catch (Exception e) {
            log.error("[支付宝无感通知路内异步通知失败]-准备重试=", e);
            return ResultTools.fail(CodeConstantsEnum.ERROR);
        }
    }

}
