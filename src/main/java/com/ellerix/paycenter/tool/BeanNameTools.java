/*
 * Maps trade-type codes to the bean names of the payment channel implementations. Several codes
 * share one implementation, and the static table is filled once when the class loads.
 */
package com.ellerix.paycenter.tool;

import com.ellerix.commonbase.constants.PlatformPayType;
import com.ellerix.paycenter.enumeration.SelectTradeType;

import java.util.HashMap;
import java.util.Map;

/**
 * 交易类型 -> 支付渠道实现类的bean名称
 */
public class BeanNameTools {

    /**
     * This map is only written in the static block below and is read-only afterwards.
     */
    private static final Map<String, String> BEAN_NAMES = new HashMap<>();

    static {
        // Both the native and JSAPI codes of a channel point to the same bean, so the
        // implementation must tell them apart itself.
        BEAN_NAMES.put(SelectTradeType.WX_NATIVE.getCode(), "payCenter4WxServiceImpl");
        BEAN_NAMES.put(SelectTradeType.WX_JSAPI.getCode(), "payCenter4WxServiceImpl");
        BEAN_NAMES.put(SelectTradeType.ALI_QR.getCode(), "payCenter4AliServiceImpl");
        BEAN_NAMES.put(SelectTradeType.ALI_JSAPI.getCode(), "payCenter4AliServiceImpl");
        BEAN_NAMES.put(SelectTradeType.CCB_QRCODE.getCode(), "payCenter4CcbServiceImpl");
        BEAN_NAMES.put(SelectTradeType.CCB_SCAN.getCode(), "payCenter4CcbServiceImpl");
        BEAN_NAMES.put(SelectTradeType.ABC_SCAN.getCode(), "payCenter4AbcServiceImpl");
        BEAN_NAMES.put(SelectTradeType.ABC_QRCODE.getCode(), "payCenter4AbcServiceImpl");
        BEAN_NAMES.put(SelectTradeType.YZ_SCAN.getCode(), "payCenter4YzServiceImpl");
        BEAN_NAMES.put(SelectTradeType.YZ_JSAPI.getCode(), "payCenter4YzServiceImpl");
        BEAN_NAMES.put(SelectTradeType.PARKING_SCAN.getCode(), "payCenter4AliParkingServiceImpl");
        BEAN_NAMES.put(SelectTradeType.PARKING_JSAPI.getCode(), "payCenter4AliParkingServiceImpl");
        // This key comes from PlatformPayType, not SelectTradeType. If it matched one of the codes
        // above, this put would replace that entry.
        BEAN_NAMES.put(PlatformPayType.FJ_PAY.getCode(), "payCenter4FuJianServiceImpl");
        // A literal code with no enum constant behind it. Lookups must match it exactly.
        BEAN_NAMES.put("APP-ZYZH", "payCenter4AppServiceImpl");
    }

    /**
     * 未知的交易类型返回null
     */
    public static String getBeanName(String tradeType) {
        // The lookup is a plain HashMap get, so it is case-sensitive and a null tradeType also
        // returns null.
        return BEAN_NAMES.get(tradeType);
    }
}
