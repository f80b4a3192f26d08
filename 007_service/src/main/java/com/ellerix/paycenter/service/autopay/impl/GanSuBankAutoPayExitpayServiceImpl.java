package com.ellerix.paycenter.service.autopay.impl;

import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.dao.ParkGansuNoseDao;
import com.ellerix.paycenter.dao.ParkGansuSignDao;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.service.IApiService;
import com.ellerix.paycenter.service.autopay.GansuAutoPayService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Exit-payment handler for the bank auto-pay flow, reached through the IApiService entry point. It
 * holds the account-record, merchant and sign DAOs and the auto-pay service.
 */
@Service
public class GanSuBankAutoPayExitpayServiceImpl implements IApiService {


    private static final Logger log = LoggerFactory.getLogger(GanSuBankAutoPayExitpayServiceImpl.class);
    private static final int AUTO_PAY = 2;


    @Resource
    private AccountRecordDao accountRecordDao;

    @Resource
    private ParkGansuNoseDao parkGansuNoseDao;

    @Resource
    private ParkGansuSignDao parkGanSuSignDao;
    @Resource
    private GansuAutoPayService ganSuAutoPayService;

    @Override
    public String execute(PayCenterBaseRequest baseRequest) throws Exception {
        return null;
    }

}
