/*
 * Carries an authorization response's token and identity fields as strings, expires_in included,
 * for callers that should not depend on the WeChat type; WechatAccessToken.toAccessInfo builds it.
 */
package com.ellerix.paycenter.domain.response;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * Chained setters (each returns this) and the no-args constructor let an instance be built empty
 * and then filled.
 */
@Getter
@Setter
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class AccessInfo implements Serializable {
    /**
     * 接口获取授权access_token
     */
    protected String access_token;
    /**
     * access_token接口调用凭证超时时间，单位（秒）
     */
    protected String expires_in;
    /**
     * 用户刷新access_token
     */
    protected String refresh_token;
    /**
     * 授权用户唯一标识
     */
    protected String openid;
    /**
     * 用户授权的作用域，使用逗号（,）分隔
     */
    protected String scope;
    /**
     * 是否为快照页模式虚拟账号，只有当用户是快照页模式虚拟账号时返回，值为1
     */
    protected String is_snapshotuser;
    /**
     * 用户统一标识 . 针对一个微信开放平台帐号下的应用，同一用户的unionid是唯一的  . 只有当scope为”snsapi_userinfo”时返回
     */
    protected String unionid;

}
