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
     * @param openId agreementPrimaryId
     */
    ObjectResponse<ParkGansuSign> checkSignStatus(String agencyNo, String openId);

    /**
     *
     * 甘肃下单
     *
     * @param order_number (平台唯一订单号)
     * @param homeLicenseNo (车牌号)
     * @param account (扣款金额 单位元)
     * @param account_date (日期 格式: yyyy-MM-dd HH:mm:ss)
     */
    ObjectResponse<GanSuIMSPResponsePlain> postGanSuOrder(String order_number, String homeLicenseNo, String account, String account_date);

    /**
     * 主动查询支付结果
     */
    ObjectResponse<GanSuIMPQResponsePlain> autoPayResult(String orderNo, String trader, String corpId);

}
