/** Stand-in for the ABC (农行) TrustPay payment SDK, which cannot be had: a WeChat pay-code (scan) order. */
package com.abc.pay.client.ebus;

import com.abc.pay.client.TrxRequest;

public class UnifiedPaymentRequest extends TrxRequest {
}
