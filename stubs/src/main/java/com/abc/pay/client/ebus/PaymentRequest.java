/** Stand-in for the ABC (农行) TrustPay payment SDK, which cannot be had: an order paid by scanning the bank's QR code (OneQRForAll in the reply). */
package com.abc.pay.client.ebus;

import com.abc.pay.client.TrxRequest;

public class PaymentRequest extends TrxRequest {
}
