/*
 * Creates the XXL-JOB executor from the xxl.job properties: the admin addresses it registers with,
 * its app name, the port it listens on for triggers, its access token and its log directory.
 */
package com.ellerix.paycenter.config;

import com.xxl.job.core.executor.impl.XxlJobSpringExecutor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 定时任务执行器: 任务由调度中心(或 POST /run) 按 @XxlJob 名称触发
 */
@Configuration
public class XxlJobConfig {

    @Bean
    public XxlJobSpringExecutor xxlJobExecutor(@Value("${xxl.job.admin.addresses}") String adminAddresses,
                                               @Value("${xxl.job.executor.appname}") String appname,
                                               @Value("${xxl.job.executor.port}") int port,
                                               @Value("${xxl.job.accessToken}") String accessToken,
                                               @Value("${xxl.job.executor.logpath}") String logPath) {
        XxlJobSpringExecutor executor = new XxlJobSpringExecutor();
        executor.setAdminAddresses(adminAddresses);
        executor.setAppname(appname);
        // The port must be free on this host, because the executor runs its own server on it.
        executor.setPort(port);
        // The token has to match the one configured on the admin side, or trigger calls are
        // rejected.
        executor.setAccessToken(accessToken);
        executor.setLogPath(logPath);
        return executor;
    }
}
