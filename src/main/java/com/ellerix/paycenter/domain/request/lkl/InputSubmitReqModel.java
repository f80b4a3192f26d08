package com.ellerix.paycenter.domain.request.lkl;

import lombok.Data;

import java.io.Serializable;

/**
 * @Description: 入网申请
 **/


@Data
public class InputSubmitReqModel implements Serializable {

    /**
     * 停车场id
     */
    private Long parkId;

    /**
     * 请求流水号
     */
    private String orderNo;

    /**
     * 进件类型 1、个体，3、民非组织，4、个人，5、企业，6、政府机关，7、事业单位，99、其他
     */
    private Integer applyType;

    /**
     * 是否法人账户
     * 是否法人账户，0：否 1：是
     * 注：如果为个体，企业，民非组织
     * 必须为“1：是”
     */
    private Integer frAccount;

    /**
     * 商户注册名称 （非中文则不能超过50个字符）
     * （就是营业执照的名称）
     */
    private String merRegName;

    /**
     * 商户简称
     * （企业为营业执照名称智能切割前六位）
     */
    private String merBizName;

    /**
     * 商户注册地址对应的行政编码
     */
    private String merRegDistCode;

    /**
     * 商户注册地址对应的省份行政编码（由零开始的六位数字码）
     */
    private String merRegProvinceCode;

    /**
     * 商户注册地址对应的地级市行政编码（由零开始的六位数字码）
     */
    private String merRegCityCode;

    /**
     * 商户注册详细地址
     * 长度在180以内
     */
    private String merRegAddr;

    /**
     * 营业执照/证件名称
     * （营业执照名称）
     */
    private String merBlisName;

    /**
     * 营业执照/证件号
     * （营编码）
     */
    private String merBlis;

    /**
     * 营业执照/证件有效起始期限
     * （格式：年（4 位）:月（2 位）:日（2 位），例如：2017:07:18）
     */
    private String merBlisStDt;

    /**
     * 营业执照/证件有效截至期限
     * （格式：年（4 位）:月（2 位）:日（2 位），例如：2017:07:18）
     */
    private String merBlisExpDt;

    /**
     * 商户经营范围
     */
    private String merBusiContent;

    /**
     * 法人姓名
     */
    private String larName;

    /**
     * 法人证件类型
     * 01：二代身份证，02：中国港澳通行证，03：香港永久通行证，04：中国台湾通行证，
     * 06 ：台胞证(大陆居民往来台湾通行证)，07：台港澳居住证，11：中国永久居住证
     */
    private String larIdType;

    /**
     * 法人证件号码
     */
    private String larIdcard;

    /**
     * 法人证件有效期起始期限
     * （格式：年（4 位）:月（2 位）:日（2 位），例如：2017:07:18）
     */
    private String larIdcardStDt;

    /**
     * 法人证件有效期截至期限（格式：年（4 位）:月（2 位）:日（2位），例如：2017:07:18）
     * （截止日期为长期选择商户传：29991231）
     */
    private String larIdcardExpDt;

    /**
     * 结算账户证件类型
     * 默认：01:二代身份证
     */
    private String acctIdType;

    /**
     * 结算账户证件号
     */
    private String acctIdcard;

    /**
     * 开户行银行代码
     */
    private String openningBankCode;

    /**
     * 开户行银行名称
     */
    private String openningBankName;

    /**
     * 清算行号
     */
    private String clearingBankCode;

    /**
     * 结算账户号
     */
    private String acctNo;

    /**
     * 结算账户户名
     * （若个体企业，与法人姓名一致即可）
     * （若企业则为公司名称）
     */
    private String acctName;

    /**
     * 结算账户类型
     * 对公：2，对私(个体工商户选择对私):1
     */
    private String acctTypeCode;

    /**
     * 经办人手机号
     */
    private String merContactMobile;

    /**
     * 经办人姓名
     */
    private String merContactName;

    /**
     * 合同编号
     */
    private String contractNo;

}
