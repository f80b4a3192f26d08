/*
 * Scheduled XXL-JOB handler that reconciles third-party bills for the CCB channel by sending a
 * ReconciliationRequest to ThirdReconciliationService. A non-empty job parameter is read as JSON
 * into the request. With no parameter, both start and end time come from DateTools.getUpDate on
 * the current date.
 */
package com.ellerix.paycenter.service.job;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.utils.DateTools;
import com.ellerix.commonbase.utils.JsonTools;
import com.ellerix.commonbase.utils.ToolsUtil;
import com.ellerix.paycenter.api.ThirdReconciliationService;
import com.ellerix.paycenter.api.request.ReconciliationRequest;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.handler.annotation.XxlJob;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description: 三方对账定时任务（建行）
 */
@Component
public class CcbReconciliationHandler {


    private static final Logger log = LoggerFactory.getLogger(CcbReconciliationHandler.class);

    private static final String SERVER_NAME = "CCB-BILL";


    @Autowired
    private ThirdReconciliationService reconciliationService;

    @XxlJob("ccbReconciliationHandler")
    public ReturnT<String> ccbReconciliationHandler(String param){
        ReconciliationRequest reconciliationRequest = new ReconciliationRequest();
        // When JSON is given it replaces the whole default request, so omitted times are left
        // unset instead of defaulted.
        if(ToolsUtil.isNotNull(param)){
            reconciliationRequest =  JsonTools.toBean(param,ReconciliationRequest.class);
        }else{
            reconciliationRequest.setStartTime(DateTools.getUpDate(new Date()));
            reconciliationRequest.setEndTime(DateTools.getUpDate(new Date()));
        }
        // Applied after both branches, which forces CCB-BILL even if the JSON names another
        // server.
        reconciliationRequest.setServerName(SERVER_NAME);
        ObjectResponse response = reconciliationService.reconciliation(reconciliationRequest);
        log.info("<三方对账-建行> 参数：[{}], 返回：[{}]",param,response);
        // The job always reports success; the reconciliation result is recorded only in the log.
        return ReturnT.SUCCESS;
    }
}
