/*
 * Carries a vehicle's status code and exit time as a serializable response.
 */
package com.ellerix.paycenter.domain.autopay.response;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * Only status carries the NotNull annotation, and exitTime stays an unparsed string.
 */
@Setter
@Getter
@ToString
public class CmbcFindCarStatusResponse implements Serializable {
    //车辆状态
    @NotNull
    private Integer status;
    //离场时间
    private String exitTime;
}
