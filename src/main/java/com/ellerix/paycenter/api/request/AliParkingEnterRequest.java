package com.ellerix.paycenter.api.request;

import lombok.Data;

import java.io.Serializable;

/**
 * Request DTO for an Ali parking entry event. enterTime is epoch milliseconds as a Long, unlike
 * the autopay requests, which carry "yyyy-MM-dd HH:mm:ss" strings.
 */
@Data
public class AliParkingEnterRequest implements Serializable {
    /**
     * 停车场编号
     */
    private String parkCode;
    /**
     * 车牌
     */
    private String plateNum;
    /**
     * 入场时间，毫秒级时间戳
     */
    private Long enterTime;
    /**
     * 平台订单号
     */
    private String orderNo;
    /**
     * 车牌颜色: BLUE, YELLOW, GREEN, WHITE, BLACK
     */
    private String plateColor;

    /**
     * 车牌颜色转为支付宝的car_color(blue, yellow, green, white, black); 为空时支付宝按蓝牌
     */
    public static String transColor(String plateColor) {
        return plateColor == null ? null : plateColor.toLowerCase();
    }
}
