/*
 * Holds one caller's pid together with the secret key assigned to it.
 */
package com.ellerix.paycenter.domain;

import lombok.Data;

import java.io.Serializable;

/**
 * 第三方接入信息 third_info
 */
@Data
public class ThirdInfo implements Serializable {
    private String pid;
    private String secretKey;
}
