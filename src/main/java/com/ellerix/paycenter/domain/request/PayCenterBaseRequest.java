/*
 * Envelope for a pay-center call: bizContent has payload type T, which handlers such as the
 * autopay notices convert into their own request class.
 */
package com.ellerix.paycenter.domain.request;

import com.ellerix.commonbase.annotation.NotNull;

import lombok.Data;

import java.io.Serializable;

/**
 * 统一收单请求: 调用方pid, 业务serviceName, 业务参数bizContent, 用pid的密钥做的MD5签名
 */
@Data
public class PayCenterBaseRequest<T> implements Serializable {

    @NotNull
    private String pid;

    @NotNull
    private String serviceName;

    @NotNull
    private T bizContent;

    @NotNull
    private String sign;
}
