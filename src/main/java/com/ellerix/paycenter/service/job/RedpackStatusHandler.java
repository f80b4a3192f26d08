/*
 * Scheduled XXL-JOB handler that asks IRedpackService to batch-update the send status of red
 * packets and then logs the service response.
 */
package com.ellerix.paycenter.service.job;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.api.IRedpackService;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.handler.annotation.XxlJob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description: 定时查询红包发放状态
 */
@Component
public class RedpackStatusHandler {


    private static final Logger log = LoggerFactory.getLogger(RedpackStatusHandler.class);

    @Autowired
    private IRedpackService redpackService;

    /**
     * The job parameter is not used. The job returns success no matter what
     * batchUpdateRedpackStaus reports, so failures are visible only in the log.
     */
    @XxlJob("redpackStatusHandler")
    public ReturnT<String> redpackStatusHandler(String param) {
        ObjectResponse objectResponse = redpackService.batchUpdateRedpackStaus();
        log.info("<定时查询红包发放状态> 返回：{}", objectResponse);
        return ReturnT.SUCCESS;
    }
}
