/*
 * Base for UnionPay autopay notification handlers: a subclass calls validate, builds its response,
 * then passes it to success, which sets the reply TransId, echoes Remark, sets code 0000 and
 * serializes to JSON. ErrCode constant names double as result messages.
 */
package com.ellerix.paycenter.service;

import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.paycenter.domain.autopay.request.UnionpayBaseNotifyRequest;
import com.ellerix.paycenter.domain.autopay.response.CmbcUnionpayResponse;
import com.ellerix.paycenter.service.autopay.UnionpayNotifyService;

/**
 * 银联无感支付通知处理的基类: 应答码, 报文校验, 成功应答
 */
public abstract class BaseUnionpayService implements UnionpayNotifyService {

    /**
     * 应答码 (ResultCode), 名称即应答信息 (ResultMsg)
     */
    public enum ErrCode {
        成功("0000"),
        验签失败("1001"),
        报文格式错误("1002"),
        其他异常错误("1099");

        private final String code;

        ErrCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * 必填字段为空时抛出 ResponseBodyException (应答为报文格式错误)
     */
    protected void validate(UnionpayBaseNotifyRequest request) {
        if (!Validator.validate(request)) {
            // Throws instead of returning, so whoever calls dealNotify must turn this exception
            // into the reply.
            throw new ResponseBodyException("400", CodeConstants.getName("400"));
        }
    }

    /**
     * 成功应答: 应答交易码, 原样返回的备注, 成功的应答码
     */
    protected String success(CmbcUnionpayResponse response, String responseTransId, UnionpayBaseNotifyRequest request) {
        response.setTransId(responseTransId);
        response.setRemark(request.getRemark());
        response.setResultCode(ErrCode.成功.getCode());
        // An enum's toString is its name, so ResultMsg becomes 成功.
        response.setResultMsg(ErrCode.成功.toString());
        return DataChangeTools.bean2gson(response);
    }
}
