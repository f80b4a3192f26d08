package com.ellerix.paycenter.domain.request;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * @Description 发送红包请求对象
 */
@Setter
@Getter
@ToString
public class RedpackSendRequest implements Serializable {
    /**
     * 停车场唯一id
     **/
    @NotNull
    private String parkCode;

    /**
     * 红包发送者名称
     **/
    @NotNull
    private String sendName;

    /**
     * 平台交易流水号
     **/
    @NotNull
    private String tradeNo;

    /**
     * 现金红包金额（单位：分）
     **/
    @NotNull
    private Integer amount;

    /**
     * 用户微信消息唯一id
     **/
    @NotNull
    private String unionId;

    /**
     * 生成或获取红包信息类型（0获取红包信息（红包必须存在），1生成红包信息）
     **/
    @NotNull
    private Integer type;

    /**
     * 红包描述
     **/
    private String remark;

    /**
     * 现金红包模式（默认1，1为对外使用红包模式）
     **/
    private Integer redpackModel = 1;
}
