/** Stand-in for the maker's web service (com.ellerix.web), which cannot be had: the pay notice that the paycenter sends it. */
package com.ellerix.web.api.request;

import lombok.Data;

import java.io.Serializable;

@Data
public class Notification4PayRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer parkId;

    /** 平台交易流水号 */
    private String tradeNo;

    /** 金额, 单位分 */
    private String price;

    /** PayCenterTradeStatus 的 code */
    private String tradeStatus;

    private String extraInfo;
}
