/*
 * Declares one service operation that turns an EnterNotifyRequest into an ObjectResponse.
 */
package com.ellerix.paycenter.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.domain.autopay.request.EnterNotifyRequest;

public interface IcbcService {

    /**
     * Implementing classes define the behaviour; the interface fixes only argument and result
     * types.
     */
    ObjectResponse enter(EnterNotifyRequest request);
}
