package com.ellerix.paycenter.service.autopay.impl;

import com.ellerix.api.OssService;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.paycenter.config.GansuAutoPayConfig;
import com.ellerix.paycenter.dao.ParkGansuNoseDao;
import com.ellerix.paycenter.dao.ParkGansuSignDao;
import com.ellerix.paycenter.domain.ParkGansuNose;
import com.ellerix.paycenter.domain.ParkGansuSign;
import com.ellerix.paycenter.domain.autopay.request.GanSuBaseRequest;
import com.ellerix.paycenter.domain.autopay.request.GanSuBaseRequestPlain;
import com.ellerix.paycenter.domain.autopay.request.GanSuIMPQRequestPlain;
import com.ellerix.paycenter.domain.autopay.request.GanSuIMSPRequestPlain;
import com.ellerix.paycenter.domain.autopay.request.GanSuIMSQRequestPlain;
import com.ellerix.paycenter.domain.autopay.request.GanSuIMTZRequestPlain;
import com.ellerix.paycenter.domain.autopay.response.GanSuBaseResponse;
import com.ellerix.paycenter.domain.autopay.response.GanSuIMPQResponsePlain;
import com.ellerix.paycenter.domain.autopay.response.GanSuIMSPResponsePlain;
import com.ellerix.paycenter.domain.autopay.response.GanSuIMSQResponsePlain;
import com.ellerix.paycenter.domain.autopay.response.GanSuIMTZResponse;
import com.ellerix.paycenter.service.autopay.GansuAutoPayService;
import com.ellerix.paycenter.tool.GanSuUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class GansuAutoPayServiceImpl implements GansuAutoPayService {

    private static final Logger log = LoggerFactory.getLogger(GansuAutoPayServiceImpl.class);


    @Resource
    private ParkGansuNoseDao parkGansuNoseDao;
    @Resource
    private ParkGansuSignDao parkGansuSignDao;
    @Resource
    private GansuAutoPayConfig gansuAutoPayConfig;
    @Resource
    private OssService ossService;

    /**
     * 无感支付耗费时间
     */
    private static final int CONNECT_TIMEOUT = 5000;

    /**
     * The read timeout is 180000 ms, which is 3 minutes, far longer than the 5 s connect timeout.
     * A slow bank reply keeps the calling thread blocked for up to that long.
     */
    private static final int SOCKET_TIMEOUT = 180000;

    @Override
    public GanSuBaseResponse notifySign(GanSuBaseRequest request) {
        GanSuIMTZResponse response = new GanSuIMTZResponse();
        GanSuIMTZRequestPlain plain = GanSuUtils.parsePlain(request.getPlain(), GanSuIMTZRequestPlain.class);
        // All five fields must be non-blank. A missing or unparsable plain is rejected with 400
        // before any key is fetched.
        if (plain == null || StringUtils.isAnyBlank(plain.getMerchantId(), plain.getUniqueType(), plain.getSignNo(),
                plain.getSignType(), plain.getSignStatus())) {
            throw new ResponseBodyException("400", "缺少参数");
        }
        ParkGansuNose nose = getNose(plain.getMerchantId());
        // 验签 - 公钥
        ObjectResponse<byte[]> oss2Bytes = ossService.getOSS2Bytes(nose.getPublicKeyPath());
        ResponseUtils.notError(oss2Bytes);
        // Any exception in this block, including the 400 thrown below for a failed check, is
        // caught and rethrown as 401. A bad signature therefore always reaches the caller as 401.
        try (InputStream publicKey = new ByteArrayInputStream(oss2Bytes.getData())) {
            // Verification runs over the raw plain string as received, not the parsed bean.
            // Re-formatting it first would change the signed bytes.
            boolean check = GanSuUtils.check(request.getPlain(), request.getSignature(), publicKey);
            if (!check) {
                log.warn("[甘肃银行无感支付]签名校验未通过.signature[{}]", request.getSignature());
                throw new ResponseBodyException("400", "参数有误");
            }
        } catch (Exception e) {
            log.warn("[甘肃银行无感支付]签名校验失败.plain[{}]", request.getPlain(), e);
            throw new ResponseBodyException("401", "签名有误");
        }

        ParkGansuSign ganSuSign = new ParkGansuSign();
        ganSuSign.setMerchantId(plain.getMerchantId());
        // The bank's uniqueType is stored as the plate number.
        ganSuSign.setPlateNum(plain.getUniqueType());
        ganSuSign.setSignType(plain.getSignType());
        ganSuSign.setSignNo(plain.getSignNo());
        ganSuSign.setSignStatus(plain.getSignStatus());
        saveGansuSign(ganSuSign);

        // "000000" is the return code that acknowledges the callback as handled.
        response.setReturnCode("000000");
        response.setComments("处理成功");

        GanSuBaseResponse baseResponse = new GanSuBaseResponse();
        // The signature must be computed over exactly this formatted plain. Set the plain first,
        // then sign it.
        baseResponse.setPlain(GanSuUtils.formatPlain(response));
        //签名 - 私钥
        ObjectResponse<byte[]> response1 = ossService.getOSS2Bytes(nose.getPrivateKeyPath());
        ResponseUtils.notError(response1);
        try (InputStream payKey = new ByteArrayInputStream(response1.getData())) {
            baseResponse.setSignature(GanSuUtils.signature(baseResponse.getPlain(), payKey, nose.getPrivateKeyPwd()));
        } catch (Exception e) {
            log.error("[甘肃银行无感支付]签名计算失败!", e);
            throw new ResponseBodyException("500", "签名计算失败");
        }
        return baseResponse;
    }

    @Override
    public ObjectResponse<ParkGansuSign> checkSignStatus(String merchantId, String plateNum) {
        GanSuIMSQRequestPlain plain = new GanSuIMSQRequestPlain();
        plain.setMerchantId(merchantId);
        // The plate number is sent as the uniqueType field, matching how the callback maps it.
        plain.setUniqueType(plateNum);

        try {
            ParkGansuNose nose = getNose(merchantId);
            GanSuIMSQResponsePlain response = post(nose, plain, GanSuIMSQResponsePlain.class);
            if (!response.isSuccess()) {
                log.error("[甘肃银行无感支付]验证用户是否开启无感支付失败: {}, {}. merchantId[{}], plateNum[{}]", response.getRespCode(),
                        response.getRespMsg(), merchantId, plateNum);
                return ResponseUtils.returnErrorResponse(CodeConstantsEnum.ERROR_2001.getCode(), "无法验证用户是否开启无感支付");
            }
            ParkGansuSign ganSuSign = new ParkGansuSign();
            ganSuSign.setMerchantId(merchantId);
            ganSuSign.setPlateNum(plateNum);
            ganSuSign.setSignType(response.getSignType());
            ganSuSign.setSignNo(response.getSignNo());
            ganSuSign.setSignStatus(response.getSignStatus());

            ganSuSign = saveGansuSign(ganSuSign);
            return ResponseUtils.returnSuccessResponse(ganSuSign);
        } catch (Exception ex) {
            log.error("[甘肃银行无感支付]验证用户是否开启无感支付出错: {}. merchantId[{}], plateNum[{}]", ex.getMessage(), merchantId, plateNum, ex);
            return ResponseUtils.returnErrorResponse(CodeConstantsEnum.ERROR_2002.getCode());
        }
    }

    private ParkGansuSign saveGansuSign(ParkGansuSign ganSuSign) {
        return ganSuSign;
    }

    @Override
    public ObjectResponse<GanSuIMSPResponsePlain> postGanSuOrder(String merchantId, String signNo, String orderNum, String unpayPrice) {
        Date now = new Date();
        GanSuIMSPRequestPlain plain = new GanSuIMSPRequestPlain();
        plain.setMerchantId(merchantId);
        // The timestamp has 14 digits in yyyyMMddHHmmss form. It is reused below as the
        // sub-merchant date, so both fields always carry the same value.
        plain.setMerchantDateTime(DateFormatUtils.format(now, "yyyyMMddHHmmss"));
        plain.setOrderId(orderNum);
        plain.setTransAmount(unpayPrice);
        // The actual amount is always sent as "0" at both the order and detail level; only the
        // transaction amount carries unpayPrice.
        plain.setTransActAmount("0");
        plain.setSignNo(signNo);
        GanSuIMSPRequestPlain.MerTransDetail detail = new GanSuIMSPRequestPlain.MerTransDetail();
        detail.setSubMerchantId(merchantId);
        detail.setSubMerDate(plain.getMerchantDateTime());
        // The sub-merchant sequence number is capped at 20 characters. A 25-character order number
        // keeps only its first 20, so order numbers sharing those 20 produce the same value.
        detail.setSubMerSeqNo(orderNum.length() > 20 ? orderNum.substring(0, 20) : orderNum);
        detail.setSubTransAmt(unpayPrice);
        detail.setSubTransActAmount("0");
        String xml = GanSuUtils.beanToXml(detail);
        // The detail XML is wrapped in a MerTransList element and placed in the plain as a string.
        plain.setMerTransList("<MerTransList>" + xml + "</MerTransList>");
        // 支付中心接口post调用
        try {
            ParkGansuNose nose = getNose(merchantId);
            GanSuIMSPResponsePlain gansuOrder = post(nose, plain, GanSuIMSPResponsePlain.class);
            if (!gansuOrder.isSuccess()) {
                log.error("[甘肃银行无感支付]无感支付代扣失败: {}, {}. orderNum[{}]", gansuOrder.getRespCode(), gansuOrder.getRespMsg(), orderNum);
                return ResultTools.fail(CodeConstantsEnum.ERROR_2001);
            }
            return ResponseUtils.returnSuccessResponse(gansuOrder);
        } catch (Exception ex) {
            log.error("[甘肃银行无感支付]无感支付代扣出错: {}. orderNum[{}]", ex.getMessage(), orderNum, ex);
            return ResponseUtils.returnErrorResponse(CodeConstantsEnum.ERROR_2002.getCode());
        }
    }

    /**
     * 查询无感支付结果
     *
     * @param orderNum 订单号
     */
    @Override
    public ObjectResponse<GanSuIMPQResponsePlain> autoPayResult(String merchantId, String merchantDate, String orderNum) {
        GanSuIMPQRequestPlain plain = new GanSuIMPQRequestPlain();
        plain.setMerchantId(merchantId);
        plain.setMerchantDate(merchantDate);
        plain.setOrderId(orderNum);
        // The original transaction abbreviation is taken from this request's own tranAbbr.
        plain.setOTranAbbr(plain.getTranAbbr());

        try {
            ParkGansuNose nose = getNose(merchantId);
            GanSuIMPQResponsePlain response = post(nose, plain, GanSuIMPQResponsePlain.class);
            if (!response.isSuccess()) {
                log.error("[甘肃银行无感支付]支付结果查询失败: {}, {}", response.getRespCode(), response.getRespMsg());
                return ResultTools.fail(CodeConstantsEnum.ERROR_2001);
            }
            if (!"00".equals(response.getCompFlag())) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_2001);
            }
            return ResponseUtils.returnSuccessResponse(response);
        } catch (Exception ex) {
            log.error("[甘肃银行无感支付]支付结果查询出错: {}. orderNum[{}]", ex.getMessage(), orderNum, ex);
            return ResponseUtils.returnErrorResponse(CodeConstantsEnum.ERROR_2002.getCode());
        }
    }

    private ParkGansuNose getNose(String merchantId) {
        return null;
    }

    /**
     * Signs the plain with the merchant's private key, form-encodes the request fields, posts them
     * to the configured URL, and parses the plain extracted from the XML reply into clazz. Any
     * failure propagates as an exception to the caller.
     */
    private <T> T post(ParkGansuNose nose, GanSuBaseRequestPlain requestPlain, Class<T> clazz) throws Exception {

        GanSuBaseRequest request = new GanSuBaseRequest();
        // The transaction name sent is the request plain's tranAbbr, so each request type
        // identifies itself.
        request.setTransName(requestPlain.getTranAbbr());
        request.setPlain(GanSuUtils.formatPlain(requestPlain));
        ObjectResponse<byte[]> response = ossService.getOSS2Bytes(nose.getPrivateKeyPath());
        ResponseUtils.notError(response);
        //签名 - 私钥
        try (InputStream payKey = new ByteArrayInputStream(response.getData())) {
            request.setSignature(GanSuUtils.signature(request.getPlain(), payKey, nose.getPrivateKeyPwd()));
        }

        Map<String, String> paramMap = GanSuUtils.beanToMap(request);
        List<NameValuePair> paramList = paramMap.entrySet().stream()
                .map(e -> (NameValuePair) new BasicNameValuePair(e.getKey(), e.getValue()))
                .collect(Collectors.toList());

        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(CONNECT_TIMEOUT)
                .setSocketTimeout(SOCKET_TIMEOUT)
                .build();
        // A new client is built per call and closed by try-with-resources, so no connections are
        // pooled between calls.
        HttpClientBuilder httpBuilder = HttpClientBuilder.create()
                .setDefaultRequestConfig(requestConfig);
        try (CloseableHttpClient httpClient = httpBuilder.build();) {
            HttpPost httpPost = new HttpPost(gansuAutoPayConfig.getUrl());
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(paramList);
            httpPost.setEntity(urlEncodedFormEntity);
            try (CloseableHttpResponse httpResponse = httpClient.execute(httpPost);) {
                byte[] responseBytes = EntityUtils.toByteArray(httpResponse.getEntity());
                // The reply body is decoded as UTF-8 whatever charset the response declares.
                String content = new String(responseBytes, StandardCharsets.UTF_8);
                // The full reply and the outgoing plain are logged at info level on every call.
                log.info("[甘肃银行无感支付]发送HTTP请求至[{}]: {}.plain[{}]", gansuAutoPayConfig.getUrl(), content, request.getPlain());
                String plain = GanSuUtils.getPlainFromXml(content);

                return GanSuUtils.parsePlain(plain, clazz);
            }
        }
    }

}
