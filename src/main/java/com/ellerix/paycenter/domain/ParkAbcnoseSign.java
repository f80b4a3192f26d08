/*
 * Holds a result code and description for a phone number, partner id, plate number and sequence
 * number, with creation and update times.
 */
package com.ellerix.paycenter.domain;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Date;

/**
 * Lombok generates getters, setters and toString only; equals and hashCode stay those of Object.
 */
@Getter
@Setter
@ToString
public class ParkAbcnoseSign implements Serializable {
    private Integer id;
    private String resultCode;
    private String resultDes;
    private String phoneNum;
    private String partnerId;
    private String plateNum;
    private String seqNo;
    private Date createTime;
    private Date updateTime;
}
