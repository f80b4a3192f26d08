package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

import java.io.Serializable;

/**
 * 云纵广告素材图片
 */
@Data
public class YzAdvertDetailResponse implements Serializable {

    /**
     * 图片地址
     */
    private String url;
}
