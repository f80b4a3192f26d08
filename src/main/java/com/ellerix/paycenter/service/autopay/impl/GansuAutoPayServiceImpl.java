/*
 * Connects parking payments to an automatic payment gateway. It receives signed sign-up
 * notifications, and it sends signed sign-status queries, charge requests and charge-result
 * queries. Each outgoing call builds a typed plain object and looks up the merchant's key
 * configuration with getNose. It then hands both to post, which signs the formatted plain with the
 * private key read through ossService, posts the form over HTTP and parses the plain from the XML
 * reply. Sign status, whether pushed to notifySign or pulled by checkSignStatus, ends in
 * saveGansuSign, which keeps one row per merchant and plate.
 */
package com.ellerix.paycenter.service.autopay.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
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
import com.ellerix.paycenter.domain.autopay.constant.GanSuApiConstant;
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

/**
 * Holds no mutable state of its own. Keys are read from storage on every call, and each call
 * builds its own request objects and HTTP client.
 */
@Service
public class GansuAutoPayServiceImpl implements GansuAutoPayService {

    private static final Logger log = LoggerFactory.getLogger(GansuAutoPayServiceImpl.class);

    /**
     * Rows holding each merchant's public and private key paths and the private key password. They
     * are read only through getNose.
     */
    @Resource
    private ParkGansuNoseDao parkGansuNoseDao;
    @Resource
    private ParkGansuSignDao parkGansuSignDao;
    /**
     * Supplies the gateway URL that post sends every request to.
     */
    @Resource
    private GansuAutoPayConfig gansuAutoPayConfig;
    /**
     * Returns key file bytes by path. It is used both to sign outgoing plains and to verify
     * incoming ones.
     */
    @Resource
    private OssService ossService;

    /**
     * 无感支付耗费时间
     */
    private static final int CONNECT_TIMEOUT = 5000;

    /**
     * Both timeouts are in milliseconds, as RequestConfig reads them. 5000 allows 5 s to connect,
     * and 180000 allows 180 s (three minutes) of waiting for response data before the read fails.
     */
    private static final int SOCKET_TIMEOUT = 180000;

    /**
     * Handles a sign-up notification pushed by the gateway. The merchant's config is looked up
     * before the signature check, so an unknown merchantId fails with 404 before any key is read.
     * The status is saved before the reply is signed, so a 500 from signing still leaves the new
     * status stored.
     */
    @Override
    public GanSuBaseResponse notifySign(GanSuBaseRequest request) {
        GanSuIMTZResponse response = new GanSuIMTZResponse();
        // 解析签约信息
        GanSuIMTZRequestPlain plain = GanSuUtils.parsePlain(request.getPlain(), GanSuIMTZRequestPlain.class);
        // All five fields are required because together they fill the stored sign row. A null
        // parse result is rejected with the same 400.
        if (null == plain || StringUtils.isAnyBlank(plain.getMerchantId(), plain.getUniqueType(), plain.getSignNo(), plain.getSignType(), plain.getSignStatus())) {
            throw new ResponseBodyException("400", "缺少参数");
        }
        // 获取公私钥信息
        ParkGansuNose nose = this.getNose(plain.getMerchantId());
        // 验证签名
        ObjectResponse<byte[]> oss2Bytes = this.ossService.getOSS2Bytes(nose.getPublicKeyPath());
        ResponseUtils.notError(oss2Bytes);
        // The signature is checked against the raw plain string as received, so the exact text the
        // sender signed is verified. Any exception in this block is caught below and reported as
        // 401, including the 400 thrown for a failed check.
        try (InputStream inputStream = new ByteArrayInputStream(oss2Bytes.getData());){
            boolean check = GanSuUtils.check(request.getPlain(), request.getSignature(), inputStream);
            if (!check) {
                log.warn("[甘肃银行无感支付]签名校验未通过.signature[{}]", request.getSignature());
                throw new ResponseBodyException("400", "参数有误");
            }
        } catch (Exception e) {
            log.warn("[甘肃银行无感支付]签名校验失败.plain[{}]", request.getPlain(), e);
            throw new ResponseBodyException("401", "签名有误");
        }
        // 处理签约信息
        ParkGansuSign ganSuSign = new ParkGansuSign();
        ganSuSign.setMerchantId(plain.getMerchantId());
        // The notified uniqueType is stored as the plate number. It becomes the plateNum half of
        // the pair that saveGansuSign matches on.
        ganSuSign.setPlateNum(plain.getUniqueType());
        ganSuSign.setSignType(plain.getSignType());
        ganSuSign.setSignNo(plain.getSignNo());
        ganSuSign.setSignStatus(plain.getSignStatus());
        // 保存签约信息
        this.saveGansuSign(ganSuSign);

        /* ------------------------------- 生成响应 ------------------------------- */
        // 生成明文
        response.setReturnCode(GanSuApiConstant.RESP_CODE_SUCCESS);
        response.setComments("处理成功");
        GanSuBaseResponse baseResponse = new GanSuBaseResponse();
        // The reply plain is formatted first and signed afterwards, so the signature covers
        // exactly the string placed in baseResponse.
        baseResponse.setPlain(GanSuUtils.formatPlain(response));
        // 签名
        ObjectResponse<byte[]> privateKeyResp = this.ossService.getOSS2Bytes(nose.getPrivateKeyPath());
        ResponseUtils.notError(privateKeyResp);
        try (InputStream inputStream = new ByteArrayInputStream(privateKeyResp.getData());){
            baseResponse.setSignature(GanSuUtils.signature(baseResponse.getPlain(), inputStream, nose.getPrivateKeyPwd()));
        } catch (Exception e) {
            log.error("[甘肃银行无感支付]签名计算失败!", e);
            throw new ResponseBodyException("500", "签名计算失败");
        }
        return baseResponse;
    }

    /**
     * Pulls the current sign status for one plate from the gateway and stores it. A reply whose
     * isSuccess is false gives ERROR_2001 with a message. Any exception is logged and returned as
     * ERROR_2002 rather than thrown, including the 404 from getNose for an unknown merchant.
     */
    @Override
    public ObjectResponse<ParkGansuSign> checkSignStatus(String merchantId, String plateNum) {

        // 组装参数
        GanSuIMSQRequestPlain plain = new GanSuIMSQRequestPlain();
        plain.setMerchantId(merchantId);
        plain.setUniqueType(plateNum);
        GanSuIMSQResponsePlain response;
        try {
            // 获取公私钥信息
            ParkGansuNose nose = this.getNose(merchantId);
            response = this.post(nose, plain, GanSuIMSQResponsePlain.class);
            if (!response.isSuccess()) {
                log.error("[甘肃银行无感支付]验证用户是否开启无感支付失败: {}, {}. merchantId[{}], plateNum[{}]", response.getRespCode(), response.getRespMsg(), merchantId, plateNum);
                return ResponseUtils.returnErrorResponse(CodeConstantsEnum.ERROR_2001.getCode(), "无法验证用户是否开启无感支付");
            }
            // 处理签约信息
            ParkGansuSign ganSuSign = new ParkGansuSign();
            ganSuSign.setMerchantId(merchantId);
            ganSuSign.setPlateNum(plateNum);
            ganSuSign.setSignType(response.getSignType());
            ganSuSign.setSignNo(response.getSignNo());
            ganSuSign.setSignStatus(response.getSignStatus());
            // 转储签约信息
            ganSuSign = this.saveGansuSign(ganSuSign);
            return ResponseUtils.returnSuccessResponse(ganSuSign);
        } catch (Exception e) {
            log.error("[甘肃银行无感支付]验证用户是否开启无感支付出错: {}. merchantId[{}], plateNum[{}]", e.getMessage(), merchantId, plateNum, e);
        }
        return ResponseUtils.returnErrorResponse(CodeConstantsEnum.ERROR_2002.getCode());
    }

    /**
     * 保存签约信息
     */
    private ParkGansuSign saveGansuSign(ParkGansuSign ganSuSign) {
        // Fetches only the id of an existing row for this merchant and plate. Because of limit 1,
        // if several rows match, only the first one returned is updated.
        List<ParkGansuSign> gansuSigns = this.parkGansuSignDao.selectList(Wrappers.lambdaQuery(ParkGansuSign.class)
                .select(ParkGansuSign::getId)
                .eq(ParkGansuSign::getMerchantId, ganSuSign.getMerchantId())
                .eq(ParkGansuSign::getPlateNum, ganSuSign.getPlateNum())
                .last("limit 1"));
        if (gansuSigns.isEmpty()) {
            log.info("[甘肃银行无感支付]签约信息不存在, 新增签约信息. merchantId[{}], plateNum[{}]", ganSuSign.getMerchantId(), ganSuSign.getPlateNum());
            this.parkGansuSignDao.insert(ganSuSign);
        } else {
            // Copying the found id onto the new object makes updateById overwrite that row instead
            // of adding a second row for the same merchant and plate.
            ParkGansuSign record = gansuSigns.get(0);
            ganSuSign.setId(record.getId());
            log.info("[甘肃银行无感支付]签约信息已存在[id:{}], 更新签约信息. merchantId[{}], plateNum[{}]", ganSuSign.getId(), ganSuSign.getMerchantId(), ganSuSign.getPlateNum());
            this.parkGansuSignDao.updateById(ganSuSign);
        }
        return ganSuSign;
    }

    /**
     * Sends a charge of unpayPrice against the plate's sign number. The plain is built outside the
     * try, so a null orderNum throws to the caller at the substring step instead of becoming
     * ERROR_2002.
     */
    @Override
    public ObjectResponse<GanSuIMSPResponsePlain> postGanSuOrder(String merchantId, String signNo, String orderNum, String unpayPrice) {
        Date now = new Date();
        GanSuIMSPRequestPlain plain = new GanSuIMSPRequestPlain();
        plain.setMerchantId(merchantId);
        plain.setMerchantDateTime(DateFormatUtils.format(now, GanSuApiConstant.DATE_PATTERN_IMSP_MERCHANT_DATE_TIME));
        plain.setOrderId(orderNum);
        plain.setTransAmount(unpayPrice);
        // Both the order and its single sub-order send the actual amount as "0", while the amount
        // fields carry unpayPrice unchanged as text.
        plain.setTransActAmount("0");
        plain.setSignNo(signNo);
        // 组装子单信息
        GanSuIMSPRequestPlain.MerTransDetail subOrder = new GanSuIMSPRequestPlain.MerTransDetail();
        // The sub-order reuses the merchant id and the same formatted timestamp, so the order and
        // its sub-order carry identical times.
        subOrder.setSubMerchantId(plain.getMerchantId());
        subOrder.setSubMerDate(plain.getMerchantDateTime());
        //请求方交易流水号
        subOrder.setSubMerSeqNo(orderNum.length()>20?orderNum.substring(0,20):orderNum);
        subOrder.setSubTransAmt(unpayPrice);
        subOrder.setSubTransActAmount("0");
        // 子单信息转为xml串
        String xml = GanSuUtils.beanToXml(subOrder);
        // The beanToXml output is wrapped in a MerTransList element by hand, giving a list with
        // one sub-order.
        plain.setMerTransList("<MerTransList>" + xml + "</MerTransList>");

        GanSuIMSPResponsePlain response;
        try {
            // 获取公私钥信息
            ParkGansuNose nose = this.getNose(merchantId);
            response = this.post(nose, plain, GanSuIMSPResponsePlain.class);
            // A refusal from the gateway maps to ERROR_2001, and exceptions fall through to
            // ERROR_2002 below, so the two outcomes reach callers with different codes.
            if (!response.isSuccess()) {
                log.error("[甘肃银行无感支付]无感支付代扣失败: {}, {}. orderNum[{}]", response.getRespCode(), response.getRespMsg(), orderNum);
                return ResultTools.fail(CodeConstantsEnum.ERROR_2001);
            }
            return ResponseUtils.returnSuccessResponse(response);
        } catch (Exception e) {
            log.error("[甘肃银行无感支付]无感支付代扣出错: {}. orderNum[{}]", e.getMessage(), orderNum, e);
        }
        return ResponseUtils.returnErrorResponse(CodeConstantsEnum.ERROR_2002.getCode());
    }

    /**
     * 查询无感支付结果
     *
     * @param orderNum 订单号
     */
    @Override
    public ObjectResponse<GanSuIMPQResponsePlain> autoPayResult(String merchantId, String merchantDate, String orderNum) {
        // merchantDate and orderNum are passed through unchanged. No date is generated here,
        // unlike in postGanSuOrder.
        GanSuIMPQRequestPlain plain = new GanSuIMPQRequestPlain();
        plain.setMerchantId(merchantId);
        plain.setMerchantDate(merchantDate);
        plain.setOrderId(orderNum);
        // The queried transaction is the charge, so its abbreviation is the IMSP plain's.
        plain.setOTranAbbr(new GanSuIMSPRequestPlain().getTranAbbr());

        try {
            // 获取公私钥信息
            ParkGansuNose nose = this.getNose(merchantId);
            GanSuIMPQResponsePlain response = this.post(nose, plain, GanSuIMPQResponsePlain.class);
            if (!response.isSuccess()) {
                log.error("[甘肃银行无感支付]支付结果查询失败: {}, {}", response.getRespCode(), response.getRespMsg());
                return ResultTools.fail(CodeConstantsEnum.ERROR_2001);
            }
            // A successful reply counts as success only when compFlag is "00". Any other value
            // gives ERROR_2001, the same code as a failed reply, and a thrown exception gives
            // ERROR_2002.
            if (!"00".equals(response.getCompFlag())) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_2001);
            }
            return ResponseUtils.returnSuccessResponse(response);
        } catch (Exception e) {
            log.error("[甘肃银行无感支付]支付结果查询出错: {}. orderNum[{}]", e.getMessage(), orderNum, e);
        }
        return ResponseUtils.returnErrorResponse(CodeConstantsEnum.ERROR_2002.getCode());
    }

    /**
     * 获取公私钥信息
     */
    private ParkGansuNose getNose(String merchantId){
        // The query is built from an entity with only merchantId set, so the lambda query matches
        // on that field alone. limit 1 returns a single row even when several exist.
        ParkGansuNose noseParam = new ParkGansuNose();
        noseParam.setMerchantId(merchantId);
        List<ParkGansuNose> noses = this.parkGansuNoseDao.selectList(Wrappers.lambdaQuery(noseParam)
                .last("limit 1"));
        // An unknown merchant throws a 404 ResponseBodyException. The three outgoing methods catch
        // it and return ERROR_2002, while notifySign lets it propagate.
        if (noses.isEmpty()) {
            log.warn("[甘肃银行无感支付]找不到对应无感支付配置.merchantId[{}]", merchantId);
            throw new ResponseBodyException("404", "找不到商户配置");
        }
        return noses.get(0);
    }

    /**
     * 组装并发送请求，解析响应
     * Signs the plain with the merchant's private key, form-encodes the request fields, posts them
     * to the configured URL, and parses the plain extracted from the XML reply into clazz. Any
     * failure propagates as an exception to the caller.
     */
    private <T> T post(ParkGansuNose nose, GanSuBaseRequestPlain requestPlain, Class<T> clazz) throws Exception {
        // 组装请求
        GanSuBaseRequest request = new GanSuBaseRequest();
        // transName comes from the plain's own abbreviation, so the request plain's type selects
        // the gateway transaction.
        request.setTransName(requestPlain.getTranAbbr());
        request.setPlain(GanSuUtils.formatPlain(requestPlain));
        // 签名
        ObjectResponse<byte[]> oss2Bytes = this.ossService.getOSS2Bytes(nose.getPrivateKeyPath());
        ResponseUtils.notError(oss2Bytes);
        // Unlike notifySign, key reading and signing failures are not caught here. They propagate
        // out of post to the caller's catch.
        try (InputStream inputStream = new ByteArrayInputStream(oss2Bytes.getData());){
            request.setSignature(GanSuUtils.signature(request.getPlain(), inputStream, nose.getPrivateKeyPwd()));
        }
        // Every field of the signed request, the signature included, becomes one form parameter.
        Map<String, String> paramMap = GanSuUtils.beanToMap(request);
        List<NameValuePair> paramList = paramMap.entrySet().stream()
                .map(en -> new BasicNameValuePair(en.getKey(), en.getValue()))
                .collect(Collectors.toList());

        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(CONNECT_TIMEOUT)
                .setSocketTimeout(SOCKET_TIMEOUT)
                .build();
        HttpClientBuilder builder = HttpClientBuilder.create()
                .setDefaultRequestConfig(requestConfig);
        // A new client is built and closed on every call, so no connection is reused between
        // requests and the timeouts apply per request.
        try (CloseableHttpClient client = builder.build();){
            HttpPost httpPost = new HttpPost(this.gansuAutoPayConfig.getUrl());
            // UTF-8, the charset the plain is signed in (the default, ISO-8859-1, sent a plate's
            // Chinese character as '?')
            final UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(paramList, StandardCharsets.UTF_8);
            httpPost.setEntity(formEntity);
            try (CloseableHttpResponse response = client.execute(httpPost);){
                byte[] toByteArray = EntityUtils.toByteArray(response.getEntity());
                // The body is decoded as UTF-8 to match the request encoding before the plain is
                // extracted from its XML.
                final String responseBody = new String(toByteArray, StandardCharsets.UTF_8);
                log.info("[甘肃银行无感支付]发送HTTP请求至[{}]: {}.plain[{}]", this.gansuAutoPayConfig.getUrl(), responseBody, request.getPlain());
                // 解析响应
                String plain = GanSuUtils.getPlainFromXml(responseBody);
                return GanSuUtils.parsePlain(plain, clazz);
            }
        }
    }

}
