package com.ellerix.paycenter.domain.aliparking;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;

/**
 *  车场入场返回结果
 */
@Data
public class ParkingEnterResponse implements Serializable {
    /**
     *  在场状态
     */
    @JsonProperty("car_status")
    private String carStatus;

    /**
     *  现场流水号
     */
    @JsonProperty("serial_no")
    private String serialNo;
}
