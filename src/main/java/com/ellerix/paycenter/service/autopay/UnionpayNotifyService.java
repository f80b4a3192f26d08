/*
 * Handles one UnionpayBaseNotifyRequest notice, returning a String reply or throwing any
 * Exception.
 */
package com.ellerix.paycenter.service.autopay;

import com.ellerix.paycenter.domain.autopay.request.UnionpayBaseNotifyRequest;

public interface UnionpayNotifyService {

    String dealNotify(UnionpayBaseNotifyRequest request) throws Exception;
}
