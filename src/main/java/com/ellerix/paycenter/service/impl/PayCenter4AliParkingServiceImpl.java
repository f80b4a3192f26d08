/*
 * Places orders and records car entry and exit on an external parking platform whose base address
 * is the paycenter.parking.url property. Every call goes through send, which posts the parameter
 * map as a JSON body and parses the reply, and callers then compare its code field with SUCCESS
 * before reading data or msg. doUnifiedOrder builds the shared order fields, then either hands
 * scanned payment codes to microPay or places a JSAPI order. microPay polls the platform until it
 * reaches a final state and writes the outcome onto the matching AccountRecord.
 */
package com.ellerix.paycenter.service.impl;

import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.paycenter.api.request.AliParkingEnterRequest;
import com.ellerix.paycenter.api.request.AliParkingExitRequest;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.dao.ParkAliParkingDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.ParkAliParking;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.ParkingJsApiResponse;
import com.ellerix.paycenter.domain.normalpay.response.ParkingMicroResponse;
import com.ellerix.paycenter.domain.normalpay.response.ParkingQueryResponse;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.paycenter.enumeration.PayCenterTradeStatus;
import com.ellerix.paycenter.enumeration.SelectTradeType;
import com.ellerix.paycenter.service.IAliParkingCenterService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 阿里平台（智慧停车）支付、车辆出入场; 平台接口为JSON, 回答 {code: SUCCESS/FAIL, msg, data}
 */
@Service
public class PayCenter4AliParkingServiceImpl implements IAliParkingCenterService {

    private static final Logger log = LoggerFactory.getLogger(PayCenter4AliParkingServiceImpl.class);
    /**
     * SUCCESS is the value of a reply's code field on success; PAY_SUCCESS and PAY_FAILED are the
     * two final order_state values, and either one stops microPay's polling.
     */
    private static final String SUCCESS = "SUCCESS";
    private static final String PAY_SUCCESS = "PAY_SUCCESS";
    private static final String PAY_FAILED = "PAY_FAILED";

    @Autowired
    private ParkAliParkingDao parkAliParkingDao;

    @Autowired
    private AccountRecordDao accountRecordDao;

    /**
     * 阿里平台地址
     */
    @Value("${paycenter.parking.url}")
    private String url;

    @Override
    public String doUnifiedOrder(UnifiedOrderRequest unifiedOrderRequest) {
        // A park without a ParkAliParking row is refused before anything is sent; the stored row's
        // park code becomes the platform's merchant_code.
        ParkAliParking parkAliParking = parkAliParkingDao.selectByParkCode(unifiedOrderRequest.getParkCode());
        if (Objects.isNull(parkAliParking)) {
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }
        // The platform order number is the park code followed by the trade number, so park P01 and
        // trade 123 give P01123. microPay uses this same string for its queries and for the
        // AccountRecord lookup.
        String outTradeNo = unifiedOrderRequest.getParkCode() + unifiedOrderRequest.getTradeNo();
        Map<String, Object> params = new HashMap<>();
        params.put("merchant_code", parkAliParking.getParkCode());
        params.put("third_order_no", outTradeNo);
        // The price string is sent as a whole number, so a decimal or non-numeric price throws
        // NumberFormatException before any request is made.
        params.put("order_amount", Long.valueOf(unifiedOrderRequest.getPrice()));
        params.put("order_title", unifiedOrderRequest.getProductInfo());
        if (SelectTradeType.PARKING_SCAN.getCode().equals(unifiedOrderRequest.getSelectTradeType())) {
            params.put("auth_code", unifiedOrderRequest.getPayCode());
            return microPay(params, outTradeNo);
        } else if (SelectTradeType.PARKING_JSAPI.getCode().equals(unifiedOrderRequest.getSelectTradeType())) {
            // userId is used as buyer_id; openId is used only when userId is null or empty.
            params.put("buyer_id", StringUtils.isNotEmpty(unifiedOrderRequest.getUserId()) ? unifiedOrderRequest.getUserId() : unifiedOrderRequest.getOpenId());
            JSONObject result = send("/order/jsapi", params);
            if (!SUCCESS.equals(result.getString("code"))) {
                return ResultTools.setResponse("1100", result.getString("msg"));
            }
            ParkingJsApiResponse jsApiResponse = result.getObject("data", ParkingJsApiResponse.class);
            // 前端唤起支付的参数放在payParams
            Map map = Maps.newHashMap();
            // extra_params arrives as a JSON string and is parsed here, so payParams reaches the
            // front end as an object. The same map is also serialized into payInfo.
            map.put("payParams", JSON.parseObject(jsApiResponse.getExtra_params()));
            map.put("orderId", jsApiResponse.getOrder_id());
            UnifiedOrderResponse unifiedOrderResponse = new UnifiedOrderResponse();
            unifiedOrderResponse.setMapPayInfo(map);
            unifiedOrderResponse.setPayInfo(JsonTools.toString(map));
            unifiedOrderResponse.setTradeStatus(PayCenterTradeStatus.WAIT.getCode());
            return ResultTools.setResponse("200", CodeConstants.getName("200"), unifiedOrderResponse);
        }
        // Any selectTradeType other than PARKING_SCAN and PARKING_JSAPI is refused without calling
        // the platform.
        return ResultTools.setResponse("402", "下单类型不正确");
    }

    /**
     * 付款码支付: 平台未给出最终状态(用户输密码等)时每3秒查询一次, 最多10次; 未支付成功的流水记为失败
     */
    private String microPay(Map<String, Object> params, String outTradeNo) {
        // The first reply must itself have code SUCCESS. Otherwise nothing is polled and the
        // AccountRecord is left untouched.
        JSONObject result = send("/order/micropay", params);
        if (!SUCCESS.equals(result.getString("code"))) {
            return ResultTools.setResponse("1100", result.getString("msg"));
        }
        ParkingMicroResponse microResponse = result.getObject("data", ParkingMicroResponse.class);
        String orderState = microResponse.getOrder_state();
        String buyerId = microResponse.getBuyer_id();
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("merchant_code", params.get("merchant_code"));
        queryParams.put("third_order_no", outTradeNo);
        // The loop runs only while the state is neither final value, so a first reply of
        // PAY_SUCCESS skips it. Otherwise up to 10 queries, 3 seconds apart, hold the calling
        // thread for about 30 seconds. A query whose code is not SUCCESS keeps the previous state
        // and buyer and simply uses up one round.
        for (int i = 0; i < 10 && !PAY_SUCCESS.equals(orderState) && !PAY_FAILED.equals(orderState); i++) {
            ThreadUtil.sleep(3000);
            JSONObject query = send("/order/query", queryParams);
            if (SUCCESS.equals(query.getString("code"))) {
                ParkingQueryResponse queryResponse = query.getObject("data", ParkingQueryResponse.class);
                orderState = queryResponse.getOrder_state();
                buyerId = queryResponse.getBuyer_id();
            }
        }
        AccountRecord accountRecord = accountRecordDao.selectByOutTradeNo(outTradeNo);
        if (Objects.nonNull(accountRecord)) {
            // Any state other than PAY_SUCCESS is stored as ERROR, including one still pending
            // after the tenth query. centerSeqId always comes from the first micropay reply, while
            // the buyer comes from the latest successful query.
            accountRecord.setStatus(PAY_SUCCESS.equals(orderState) ? PayCenterTradeStatus.SUCCESS.getCode() : PayCenterTradeStatus.ERROR.getCode());
            accountRecord.setPayTime(new Date());
            accountRecord.setCenterSeqId(microResponse.getOrder_id());
            accountRecord.setOpenId(buyerId);
            accountRecordDao.update(accountRecord);
        }
        if (PAY_SUCCESS.equals(orderState)) {
            return ResultTools.setResponse("200", CodeConstants.getName("200"));
        }
        // The failure answer carries the last known state after 状态:. This is PAY_FAILED or, when
        // polling ran out, a still-pending value.
        return ResultTools.setResponse("1100", "状态:" + orderState);
    }

    @Override
    public String aliParkingEnter(AliParkingEnterRequest request) {
        Map<String, Object> params = new HashMap<>();
        params.put("merchant_code", request.getParkCode());
        params.put("car_number", request.getPlateNum());
        params.put("in_time", request.getEnterTime());
        return carResult(send("/car/enter", params));
    }

    @Override
    public String aliParkingExit(AliParkingExitRequest request) {
        Map<String, Object> params = new HashMap<>();
        params.put("merchant_code", request.getParkCode());
        params.put("car_number", request.getPlateNum());
        params.put("in_time", request.getEnterTime());
        params.put("out_time", request.getExitTime());
        return carResult(send("/car/exit", params));
    }

    /**
     * Both enter and exit end here: a SUCCESS code answers 200 with the platform's data object,
     * and anything else answers 500 with the platform's msg.
     */
    private String carResult(JSONObject result) {
        if (SUCCESS.equals(result.getString("code"))) {
            return ResultTools.setResponse("200", CodeConstants.getName("200"), result.getJSONObject("data"));
        }
        return ResultTools.setResponse("500", result.getString("msg"));
    }

    private JSONObject send(String path, Map<String, Object> params) {
        // Every platform call goes through this method. The JSON body, the transport and the log
        // line pairing path, request body and raw reply therefore apply to orders, queries and car
        // records alike.
        String body = JsonTools.toString(params);
        String result = HttpUtil.post(url + path, body);
        log.info("<阿里平台请求> {} 参数:{} 响应:{}", path, body, result);
        return JSON.parseObject(result);
    }
}
