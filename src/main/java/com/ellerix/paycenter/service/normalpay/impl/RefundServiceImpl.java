/*
 * Handles a refund request: it checks the outer request and turns its business content into a
 * refund request. It then finds the stored account record by park code and trade number. The
 * refund goes to the payment service bean that the record's trade type selects.
 */
package com.ellerix.paycenter.service.normalpay.impl;

import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.domain.request.RefundRequest;
import com.ellerix.paycenter.service.IApiService;
import com.ellerix.paycenter.service.PayCenterServiceFactory;
import com.ellerix.paycenter.tool.BeanNameTools;

import java.util.Objects;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RefundServiceImpl implements IApiService {
	@Resource
    private PayCenterServiceFactory strategyFactory;
	@Autowired
    private AccountRecordDao accountRecordDao;

	@Override
	public String execute(PayCenterBaseRequest baseRequest) throws Exception {
		if(!Validator.validate(baseRequest)){
    		return ResultTools.setResponse("400", CodeConstants.getName("400"));
    	}
		RefundRequest refundRequest = DataChangeTools.convert2bean(baseRequest.getBizContent(), RefundRequest.class);
		// The pid comes from the outer request, not the business content, and is set before the
		// second validation so the object being validated already carries it.
		refundRequest.setPid(baseRequest.getPid());
		if(!Validator.validate(refundRequest)){
    		return ResultTools.setResponse("400", CodeConstants.getName("400"));
    	}
		// A missing record ends here with 404 before any payment service is looked up.
		AccountRecord accountRecord = accountRecordDao.selectByParkCodeAndTradeNo(refundRequest.getParkCode(), refundRequest.getTradeNo());
		if(Objects.isNull(accountRecord)) {
			return ResultTools.setResponse("404", CodeConstants.getName("404"));
		}
		// The stored trade type, not anything in the request, picks the refund implementation; a
		// type with no bean name gives a 402 response.
		String beanName = BeanNameTools.getBeanName(accountRecord.getTradeType());
		if(Objects.isNull(beanName)) {
			return ResultTools.setResponse("402", CodeConstants.getName("402") + "下单类型不正确");
		}
		// Exceptions from the chosen service's doRefund reach the caller, since execute declares
		// throws Exception.
		return strategyFactory.getPayServiceImpl(beanName).doRefund(refundRequest);
	}

}
