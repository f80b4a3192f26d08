/*
 * Stands alone and extends no base class, so Lombok's generated equals compares only these four
 * string fields.
 */
package com.ellerix.paycenter.domain.autopay.response;

import lombok.Data;

@Data
public class GanSuIMTZResponse {

    /**
     * 返回编码
     */
    protected String ReturnCode;

    /**
     * 返回信息
     */
    protected String Remark;

    /**
     * 返回码描述
     */
    protected String Comments;

    /**
     * 放大域
     */
    protected String Amplified;
}
