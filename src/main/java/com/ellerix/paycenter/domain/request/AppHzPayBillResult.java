/*
 * Wraps a list of AppHzPayBillBaseResult lines with a record count and a total amount, using
 * Lombok-generated accessors.
 */
package com.ellerix.paycenter.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class AppHzPayBillResult implements Serializable {
    private static final long serialVersionUID = -7687458652694204271L;
    private List<AppHzPayBillBaseResult> appHzBillBaseResultLst;

    /**
     * Boxed Integer, so it stays null until set.
     */
    private Integer totalRecord;

    private String totalFee;

}
