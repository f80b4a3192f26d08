/*
 * Carries a raw channel notification together with the handler name, the caller pid and the park
 * code.
 */
package com.ellerix.paycenter.api.request;

import lombok.Data;

import java.io.Serializable;

/**
 * 渠道异步通知: 处理类serviceName, 通知原文context
 */
@Data
public class NotifyBaseRequest implements Serializable {

    private String serviceName;

    private String context;

    private String pid;

    private String parkCode;
}
