/*
 * Common reply fields: a response code, its message and several remark and comment strings.
 * Subclasses extend it with their own fields and inherit these accessors and isSuccess, which
 * compares the code with a shared constant. Lombok skips the hand-written accessors and adds
 * equals, hashCode and toString.
 */
package com.ellerix.paycenter.domain.autopay.response;

import com.ellerix.paycenter.domain.autopay.constant.GanSuApiConstant;
import lombok.Data;

@Data
public class GanSuBaseResponsePlain {
	
	/**
	 * Fields are protected, so a subclass can read them directly as well as through the getters.
	 */
	protected String RespCode;			//响应代码
	protected String RespMsg;			//响应代码描述
	protected String Remark;
	protected String Remark1;
	protected String Remark2;
	protected String Comments;
	protected String Amplified;

	/**
	 * Only the exact string "000000" counts as success; a null or any other code gives false,
	 * because the constant is the receiver.
	 */
	public boolean isSuccess() {
		return GanSuApiConstant.RESP_CODE_SUCCESS.equals(RespCode);
	}

	public String getRespCode() {
		return RespCode;
	}

	public String getRespMsg() {
		return RespMsg;
	}

	public String getRemark() {
		return Remark;
	}

	public String getRemark1() {
		return Remark1;
	}

	public String getRemark2() {
		return Remark2;
	}

	public String getComments() {
		return Comments;
	}

	public String getAmplified() {
		return Amplified;
	}

	/**
	 * The field starts with a capital letter and the parameter does not, so this plain assignment
	 * writes the field without needing this.
	 */
	public void setRespCode(String respCode) {
		RespCode = respCode;
	}

	public void setRespMsg(String respMsg) {
		RespMsg = respMsg;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public void setRemark1(String remark1) {
		Remark1 = remark1;
	}

	public void setRemark2(String remark2) {
		Remark2 = remark2;
	}

	public void setComments(String comments) {
		Comments = comments;
	}

	public void setAmplified(String amplified) {
		Amplified = amplified;
	}
}
