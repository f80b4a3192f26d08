package com.ellerix.paycenter.service.autopay;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.domain.ParkGansuSign;
import com.ellerix.paycenter.domain.autopay.request.GanSuBaseRequest;
import com.ellerix.paycenter.domain.autopay.response.GanSuBaseResponse;
import com.ellerix.paycenter.domain.autopay.response.GanSuIMPQResponsePlain;
import com.ellerix.paycenter.domain.autopay.response.GanSuIMSPResponsePlain;

public interface GansuAutoPayService {

    /**
     * Handles a Gansu signing notice and answers in the Gansu response format.
     */
    GanSuBaseResponse notifySign(GanSuBaseRequest request);

    /**
     * 甘肃签约状态下发查询
     * @param merchantId 商户号
     * @param plateNum 车牌号
     */
    ObjectResponse<ParkGansuSign> checkSignStatus(String merchantId, String plateNum);

    /**
     *
     * 甘肃下单
     *
     * @param merchantId (商户号)
     * @param signNo (签约编号)
     * @param orderNum (平台唯一订单号)
     * @param unpayPrice (扣款金额 单位分)
     */
    ObjectResponse<GanSuIMSPResponsePlain> postGanSuOrder(String merchantId, String signNo, String orderNum, String unpayPrice);

    /**
     * 主动查询支付结果
     */
    ObjectResponse<GanSuIMPQResponsePlain> autoPayResult(String merchantId, String merchantDate, String orderNum);

}
