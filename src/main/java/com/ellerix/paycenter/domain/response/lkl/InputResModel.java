/*
 * Holds one merchant onboarding record for a parking lot as a plain serializable object with no
 * logic of its own. It carries the business registration and licence details, the contact person
 * and their ID, the settlement bank account, references to uploaded photos, and the results of
 * onboarding and contract signing. Date-only fields such as licence and ID validity use LocalDate,
 * while audit times use Date. Numeric codes are stored as boxed Integer values, so a field that
 * was never set reads as null.
 */
package com.ellerix.paycenter.domain.response.lkl;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Date;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, plus a
 * no-argument constructor because no field is final, so each of these covers new fields
 * automatically and none should be hand-written here.
 */
@Data
public class InputResModel implements Serializable {

    /**
     * Fixed at 1 so Java serialization compares against this value instead of one computed from
     * the class shape. Adding or removing fields without changing it lets older serialized data
     * still load, with absent fields left at null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Record key, typed Integer while parkId is Long. Being boxed like the other numeric fields,
     * null means unassigned, which stays distinct from 0 codes such as status 0 (not yet
     * onboarded) or contractStatus 0 (not signed).
     */
    private Integer           id;

    // 车场ID parkinfo ID
    private Long              parkId;

    // 申请商户类型：0-当面付；1-代扣；2-代扣&当面付
    private Integer           applyType;
    // 是否法人进件 0否1是
    private Integer           frAccount;

    /** 进件编号 **/
    private String            orderNo;

    /** 合同编号 **/
    private String            contractNo;

    /** 合同ID */
    private String            contractId;

    /** 商家注册名称 **/
    private String            merRegName;

    /** 商家商户名称 **/
    private String            merBizName;

    /** 商家注册地址行政区划编码 **/
    private String            merRegDistCode;

    /** 商家注册省份编码 **/
    private String            merRegProvinceCode;
    
    /** 商家注册城市编码 **/
    private String            merRegCityCode;

    /** 商家注册地址 **/
    private String            merRegAddr;
    
    // 商家经营范围
    private String            mccCode;

    // 营业执照名称
    private String            merBlisName;

    // 营业执照编码
    private String            merBlis;

    // 营业执照开始日期
    private LocalDate         merBlisStDt;

    // 营业执照结束日期
    private LocalDate         merBlisExpDt;

    // 主营业务内容
    private String            merBusiContent;

    // 客户联系人姓名：指与客户业务联系的负责人或联系人
    private String            larName;

    // 客户联系人证件类型 对公(ID:身份证)
    private String            larIdType;

    // 客户联系人证件号码
    private String            larIdCard;

    // 证件有效起始日期 yyyy-MM-dd
    private LocalDate         larIdcardStDt;

    // 证件有效截止日期 yyyy-MM-dd
    private LocalDate         larIdcardExpDt;

    //客户联系方式/手机号
    private String            merContactMobile;

    //客户联系人
    private String            merContactName;

    // 结算账户开户行行号
    private String            openningBankCode;

    // 结算账户开户行名称
    private String            openningBankName;

    // 结算账户清算行号
    private String            clearingBankCode;

    // 结算账户号 若是对公为账号，若是对私为卡号
    private String            acctNo;

    // 结算账户名称
    private String            acctName;

    // 户口类型编码 对私：“01”银行贷记账户；对公：“02”银行贷记账户
    private String            acctTypeCode;

    // 结算账户证件类型 对私(ID:身份证)
    private String            acctIdType;

    // 结算账户证件号码
    private String            acctIdcard;

    // 店内环境照片
    private String            indoorPic;

    // 收银点照片
    private String            cashPic;

    // 门头照片
    private String            storePic;

    // 营业执照照片
    private String            licensePic;

    // 身份证正面照片 
    private String           idCardFront;

    // 身份证反面照片 
    private String           idCardBack;

    // 法定代表人身份证正面照片(对公结算户情况,若结算账号为对私,则无需上传)
    private String           frIdCardFront;

    // 法定代表人身份证反面(国徽)面照片(对公结算户情况,若结算账号为对私,则无需上传)
    private String           frIdCardBack;

    // 银行卡(经营户本人卡正面)照片 
    private String           bankPic;

    // 开户许可证照片(根据不同银行实际情况选填)
    private String           bankLicensePic;

    // 委托授权书
    private String           entrustmentProvePic;
    
    // 录音证明截图
    private String           recordingProvePic;
    
    // 账户类型 01：他行卡；02：本行卡
    private String            accountType;
    
    // 拉卡拉进件状态 0-未进件；1-已进件；-1-失败
    private Integer           status;

    // 签署状态 0-未签署；1-签署成功；2-签署失败
    private Integer           contractStatus;
    
    // 状态描述：如果进件失败，保存失败原因
    private String            remark;
    
    // 商户内部编号
    private String 			  merinnerNo;
    
    // 进件时拉卡拉返回的商户号
    private String 			  merCupNo;
    
    // 创建时间
    private Date              createTime;

    // 创建人
    private String            adder;

    // 更新时间
    private Date              updateTime;

    // 更新人
    private String            editer;
}
