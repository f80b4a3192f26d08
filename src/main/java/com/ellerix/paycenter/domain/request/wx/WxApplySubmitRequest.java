/*
 * Carries one merchant application submission as a serializable bean whose accessors, equals,
 * hashCode and toString are generated by Lombok's @Data; its fields cover contact details, park
 * address, business license, legal person identity card, store photos and settlement bank account.
 */
package com.ellerix.paycenter.domain.request.wx;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Data;

import java.io.Serializable;

@Data
public class WxApplySubmitRequest implements Serializable {
	@NotNull
	private Integer parkId;
	private String applyCode;
	@NotNull
	private String contactName;
	@NotNull
	private String contactIdNumber;
	@NotNull
	private String mobilePhone;
	@NotNull
	private String contactEmail;
	@NotNull
	private String parkAddressCode;
	@NotNull
	private String parkAddressName;
	@NotNull
	private String parkAddress;
	@NotNull
	private String licenseCopy;
	@NotNull
	private String licenseNumber;
	@NotNull
	private String merchantName;
	@NotNull
	private String legalPerson;
	@NotNull
	private String idCardCopy;
	@NotNull
	private String idCardNational;
	@NotNull
	private String idCardName;
	@NotNull
	private String idCardNumber;
	/**
	 * Both card period bounds are plain strings, so this class itself checks no date format or
	 * order.
	 */
	@NotNull
	private String cardPeriodBegin;
	@NotNull
	private String cardPeriodEnd;
	@NotNull
	private String merchantShortname;
	@NotNull
	private String servicePhone;
	@NotNull
	private String storeEntrancePic;
	@NotNull
	private String indoorPic;
	@NotNull
	private String accountName;
	@NotNull
	private String accountBank;
	@NotNull
	private String bankAddressCode;
	@NotNull
	private String bankAddressName;
	@NotNull
	private String bankName;
	@NotNull
	private String accountNumber;
}
