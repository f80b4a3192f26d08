package com.ellerix.paycenter.domain.request;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * @Description 发送红包请求对象
 * Red packet send request. It extends the pre-send fields with sendName, unionId and type.
 * redpackModel defaults to 1 when the caller omits it.
 */
@Setter
@Getter
@ToString
public class RedpackSendRequest implements Serializable {
    /**
     * 停车场唯一id
     * 指定停车场，["", null]	为随机停车场
     */
    @NotNull
    private String parkCode;

    /**
     * 红包名字（红包发送者名称）
     */
    @NotNull
    private String sendName;

    /**
     * 订单号（平台交易流水号）
     */
    @NotNull
    private String tradeNo;


    /**
     * 现金红包金额（单位：分）
     * 发送的金额，单位分	微信要求最高2w 微信要求最低1rmb
     */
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
     * 红包消息	长度不能超过18个中文字
     */
    private String remark;

    /**
     * 现金红包模式（默认1，1为对外使用红包模式）
     * 1，代客服普通红包(可使用catsay个性化复活服务),IOS上所有用户均可见
     * 2，导航模式，IOS用户可点信封查看停车场高德路线,IOS上所有用户均可见
     * 3，上导航模式，IOS用户可点信封查看停车场高德路线并进入导航模式
     * 4，代客服复活节彩蛋版(可使用catsay个性化复活服务),IOS上所有用户均可见(其中peas,b,p已废弃)
     * 5，系统红包,IOS上所有用户均可见
     */
    private Integer redpackModel = 1;

}
