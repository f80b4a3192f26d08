/*
 * Accepts signing notices posted to /autopay/gansu/notify_sign. It logs their plain text,
 * delegates processing to GansuAutoPayService and wraps the signed reply in an XML packet. The
 * request object is bound from the submitted fields, and the reply's plain and signature values go
 * into the packet as given.
 */
package com.ellerix.paycenter.controller.autopay;

import com.ellerix.paycenter.controller.BaseController;
import com.ellerix.paycenter.domain.autopay.request.GanSuBaseRequest;
import com.ellerix.paycenter.domain.autopay.response.GanSuBaseResponse;
import com.ellerix.paycenter.service.autopay.GansuAutoPayService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/autopay/gansu")
public class GansuAutoPayController extends BaseController {

    private final static Logger log = LoggerFactory.getLogger(GansuAutoPayController.class);

    @Resource
    private GansuAutoPayService ganSuAutoPayService;

    /**
     * Transaction name written into the reply packet for signing notices.
     */
    private static final String TRANS_NAME_NOTIFY_SIGN = "IMTZ";

    /**
     * 签约通知
     */
    @PostMapping(value = "notify_sign", produces = "application/xml")
    public String notifySign(GanSuBaseRequest request) {
        log.info("[甘肃银行无感支付]接收到签约通知: [{}]", request.getPlain());

        GanSuBaseResponse response = ganSuAutoPayService.notifySign(request);
        return toXml(TRANS_NAME_NOTIFY_SIGN, response);
    }

    /**
     * Builds the packet by plain string concatenation, so a null plain or signature value appears
     * as the literal text null.
     */
    private String toXml(String transName, GanSuBaseResponse response) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        xml += "<packet>";
        xml += "<transName>" + transName + "</transName>";
        xml += "<Plain>" + response.getPlain() + "</Plain>";
        xml += "<Signature>" + response.getSignature() + "</Signature>";
        xml += "</packet>";
        return xml;
    }
}
