package com.ellerix.paycenter.domain.aliparking;

import lombok.Data;

import java.io.Serializable;

@Data
public class ParkingCreate implements Serializable {

    private String  parkCode;
    private String  parkAddress;
    private String  parkType;
    private String  latitude;
    private String  longitude;
    private String  parkPhone;
    /**
     * Comma-separated list that stays at this value unless a caller sets it; every new instance
     * starts with it.
     */
    private String  payType = "1,2,3";
    private String  parkName;
    private String  poi;



}
