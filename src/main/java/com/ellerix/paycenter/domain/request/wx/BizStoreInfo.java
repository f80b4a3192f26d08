/*
 * Describes one physical store for an application.
 */
package com.ellerix.paycenter.domain.request.wx;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * The photo fields are lists, which allows several entrance and indoor pictures per store, and
 * both start null.
 */
@Data
public class BizStoreInfo implements Serializable{
    /** 必填、门店名称 */
    private String biz_store_name;
    /** 必填、门店省市编码 */
    private String biz_address_code;
    /** 必填、门店地址，填写本门店详细的地址信息，到门牌号 */
    private String biz_store_address;
    /** 必填、门店门口照片 */
    private List<String> store_entrance_pic;
    /** 必填、门店内部照片 */
    private List<String> indoor_pic;


}
