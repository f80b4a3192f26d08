/*
 * Groups the merchant's short display name, service phone and nested sales scene details.
 */
package com.ellerix.paycenter.domain.request.wx;

import lombok.Data;

import java.io.Serializable;

@Data
public class BusinessInfo  implements Serializable{
    /** 必填、商家简称，在支付成功页、微信账单里向买家展示 */
    private String merchant_shortname;
    /** 客服电话，只支持数字、括号、中横线 */
    private String service_phone;
    /** 必填、 销售场景信息*/
    private SalesInfo sales_info;
}
