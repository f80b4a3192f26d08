/*
 * Declares reconciliation of platform records against third-party bills: one entry point that
 * chooses the channel by serverName, plus a separate method each for WeChat, Alipay and Ccb.
 */
package com.ellerix.paycenter.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.api.request.ReconciliationRequest;

/**
 * 三方对账
 */
public interface ThirdReconciliationService {

    /**
     * 按serverName选渠道, 对startTime到endTime的每一天对账
     */
    ObjectResponse reconciliation(ReconciliationRequest reconciliationRequest);

    ObjectResponse reconciliationWx(ReconciliationRequest reconciliationRequest);

    ObjectResponse reconciliationZfb(ReconciliationRequest reconciliationRequest);

    ObjectResponse reconciliationCcb(ReconciliationRequest reconciliationRequest);
}
