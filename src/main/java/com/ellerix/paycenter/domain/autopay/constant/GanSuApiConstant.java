/*
 * Holds the fixed string codes exchanged with the GanSu payment interface: response codes, signing
 * statuses and type, document and customer types, company deduction result flags, and date
 * patterns used to format merchant dates.
 */
package com.ellerix.paycenter.domain.autopay.constant;

/**
 * Every member is a static final String, so leading zeros such as in 000000 or 00 are part of each
 * code.
 */
public class GanSuApiConstant {

    // 交易返回码（000000 表示交易成功）
    public static final String RESP_CODE_SUCCESS = "000000";
    // 交易返回码（999999 表示自定义为非正常交易）
    public static final String RESP_CODE_ERROR = "999999";

    // 签约标志（00 表示正常签约）
    public static final String SIGN_STATUS_NORMAL = "00";
    // 签约标志（01 表示签约已解除）
    public static final String SIGN_STATUS_DISSOLVE = "01";
    // 签约标志（02 表示无签约数据）
    public static final String SIGN_STATUS_NO_DATA = "02";

    // 签约类型（101 表示停车费）
    public static final String SIGN_TYPE_PARK_FEE = "101";

    // 证件类型（1 表示身份证）
    public static final String PAPERS_TYPE_ID_CARD = "1";
    // 客户类型标识（1 表示个人客户）
    public static final String ACC_TYPE_PRIVATE = "1";
    // 公司扣款结果，交易的最终结果 00-成功，01失败，03部分撤销，04全单撤销，99超时
    public static final String COMP_FLAG_SUCCESS = "00";
    /**
     * Failure flag 01; with 03, 04 and 99 it marks a final deduction result other than success.
     */
    public static final String COMP_FLAG_FAILED = "01";
    public static final String COMP_FLAG_PARTIAL_CANCEL = "03";
    public static final String COMP_FLAG_ALL_CANCEL = "04";
    /**
     * The comment above lists 99, a timeout, as a final result rather than a pending one.
     */
    public static final String COMP_FLAG_TIMEOUT = "99";

    // 日期格式（yyyyMMddHHmmss）
    public static final String DATE_PATTERN_IMSP_MERCHANT_DATE_TIME = "yyyyMMddHHmmss";

    // 日期格式（yyyyMMdd）
    public static final String DATE_PATTERN_IMSP_MERCHANT_DATE = "yyyyMMdd";

}
