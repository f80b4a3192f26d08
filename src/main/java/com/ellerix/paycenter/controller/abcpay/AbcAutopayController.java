/*
 * Receives form-posted contract notices, checks each one's signature against its park's secret
 * key, and hands valid notices to a handler chosen by transaction type. MerCode selects the park
 * configuration through ParkUnionpayDao. TransId selects the response template, and through the
 * factories it also selects the notification service and its request object. If TransId or MerCode
 * is missing, the reply is a 400 in the common result format. A failed signature or a handler
 * exception is reported as JSON built from the same TransId-based response object.
 */
package com.ellerix.paycenter.controller.abcpay;

import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.ToolsUtil;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.paycenter.dao.autopay.ParkUnionpayDao;
import com.ellerix.paycenter.domain.autopay.ParkUnionpay;
import com.ellerix.paycenter.domain.autopay.request.UnionpayBaseNotifyRequest;
import com.ellerix.paycenter.domain.autopay.response.CmbcUnionpayResponse;
import com.ellerix.paycenter.service.BaseUnionpayService;
import com.ellerix.paycenter.service.autopay.UnionpayNotifyService;
import com.ellerix.paycenter.service.factory.UnionpayNotifyRequestFactory;
import com.ellerix.paycenter.service.factory.UnionpayNotifyResponseFactory;
import com.ellerix.paycenter.service.factory.UnionpayNotifyServiceFactory;
import com.ellerix.paycenter.tool.UnionpaySignTools;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 描述:农行
 *
 */

@RestController
public class AbcAutopayController {

    /**
     * Supplies the park's merchant configuration, including the secret key used for signature
     * checks.
     */
    @Autowired
    private ParkUnionpayDao parkUnionpayDao;
    
    /**
     * 签约通知.
     */
    @PostMapping("/quickpaycontract")
    public String quickpaycontract(@RequestParam Map<String,Object> requestMap) {
        System.out.println("农行无感请求参数：" + requestMap);
        String transId = (String) requestMap.get("TransId");
        String merCode = (String) requestMap.get("MerCode");
        // 参数校验
        if(!ToolsUtil.isNotNull(transId) || !ToolsUtil.isNotNull(merCode)) {
            // This rejection happens before any lookup and uses the shared result format, not the
            // per-transaction response.
            return ResultTools.setResponse("400",CodeConstants.getName("400"));
        }
        // 获取停车场信息
        ParkUnionpay parkUnionpay = new ParkUnionpay();
        parkUnionpay.setMerCode(merCode);
        // The lookup gets a probe object carrying only the merchant code; a null result means no
        // park is configured, and the signature check below then fails.
        parkUnionpay = parkUnionpayDao.selectById(parkUnionpay);

        // The response is created before the signature check so every error branch below can fill
        // in the same object; Remark is echoed back from the request.
        CmbcUnionpayResponse cmbcUnionpayResponse = UnionpayNotifyResponseFactory.createResponse(transId);
        cmbcUnionpayResponse.setRemark((String)requestMap.get("Remark"));
        // 验证签名，签名失败则直接返回
        boolean signResult = parkUnionpay != null && UnionpaySignTools.verifySign(requestMap,parkUnionpay.getSecretKey());
        if(signResult){
            // 调用service方法，处理各业务
            UnionpayNotifyService unionpayNotifyService = UnionpayNotifyServiceFactory.createBean(transId);
            UnionpayBaseNotifyRequest unionpayBaseNotifyRequest = UnionpayNotifyRequestFactory.createRequest(transId,requestMap);
            try {
                // On success the handler's reply string is returned unchanged, and the prepared
                // response object is discarded.
                return unionpayNotifyService.dealNotify(unionpayBaseNotifyRequest);
            } catch (ResponseBodyException e) {
                e.printStackTrace();
                cmbcUnionpayResponse.setResultCode(BaseUnionpayService.ErrCode.报文格式错误.getCode());
                cmbcUnionpayResponse.setResultMsg(BaseUnionpayService.ErrCode.报文格式错误.toString());
                return DataChangeTools.bean2gson(cmbcUnionpayResponse);
            } catch (Exception e) {
                e.printStackTrace();
                cmbcUnionpayResponse.setResultCode(BaseUnionpayService.ErrCode.其他异常错误.getCode());
                cmbcUnionpayResponse.setResultMsg(BaseUnionpayService.ErrCode.其他异常错误.toString());
                return DataChangeTools.bean2gson(cmbcUnionpayResponse);
            }
        }else{
            // 签名失败
            cmbcUnionpayResponse.setResultCode(BaseUnionpayService.ErrCode.验签失败.getCode());
            cmbcUnionpayResponse.setResultMsg(BaseUnionpayService.ErrCode.验签失败.toString());
            return DataChangeTools.bean2gson(cmbcUnionpayResponse);
        }
    }

}
