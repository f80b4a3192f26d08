/**
 * Stand-in for the hosts of the Agricultural Bank of China (农行), which cannot be reached from here.
 * <ul>
 * <li>TrustPay, {@code POST /abc/ebus/trx}: the orders of the SDK stand-in (com.abc.pay.client), kept in
 * memory by OrderNo; the reply carries ReturnCode 0000 (9999 and an ErrorMessage for an order with no
 * OrderNo or no amount above 0), the order's result notice MSG and, for a QR order, OneQRForAll. An order
 * is unpaid until {@code POST /abc/_control/paid?OrderNo=...}; {@code GET /abc/_control/result?OrderNo=...}
 * (and the paid call) answer {"MSG": the result notice as the bank sends it, "ResultNotifyURL": where it goes}.
 * The notice is signed with the bank's key stubs/keys/abc_bank.p12 (its certificate abc_bank.cer is what
 * the SDK checks with).</li>
 * <li>No-sense pay, {@code POST /abc/yh-web/quickpaypark/inPark} and {@code outParkWithHold}: the body is
 * "sign=json", the sign (SHA1withRSA, hex) checked with the test partner's certificate
 * stubs/keys/abc_partner_test.cer (its key is stubs/keys/abc_partner_test.pfx, password abc-test). A plate
 * is signed only after {@code POST /abc/_control/signed?carNo=...&phoneNum=...}; otherwise both answer
 * N0053 记录不存在. The reply is "bank sign=json" with resultCode 0000; a charge is kept by its seqNo
 * ({@code GET /abc/_control/charge?seqNo=...}).</li>
 * </ul>
 */
package stubs.hosts;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AbcHost {

    private static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, String> SIGNED = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> CHARGES = new ConcurrentHashMap<>();

    private static PrivateKey bankKey;
    private static PublicKey partnerKey;

    public static void register(HttpServer server) {
        server.createContext("/abc/ebus/trx", AbcHost::trx);
        server.createContext("/abc/yh-web/quickpaypark/inPark", exchange -> noSense(exchange, false));
        server.createContext("/abc/yh-web/quickpaypark/outParkWithHold", exchange -> noSense(exchange, true));
        server.createContext("/abc/_control/", AbcHost::control);
    }

    private static void trx(HttpExchange exchange) throws IOException {
        JSONObject request = JSONObject.parseObject(StandInHosts.body(exchange));
        JSONObject order = request.getJSONObject("Order");
        String orderNo = order.getString("OrderNo");
        JSONObject reply = new JSONObject(true);
        if (orderNo == null || orderNo.isEmpty() || new BigDecimal(order.getString("OrderAmount")).signum() <= 0) {
            reply.put("ReturnCode", "9999");
            reply.put("ErrorMessage", "订单号或金额不正确");
        } else {
            JSONObject known = ORDERS.computeIfAbsent(orderNo, no -> new JSONObject(true));
            known.put("OrderNo", orderNo);
            known.put("OrderAmount", order.getString("OrderAmount"));
            known.put("MerchantID", request.getString("MerchantID"));
            known.put("ResultNotifyURL", request.getJSONObject("Request").getString("ResultNotifyURL"));
            reply.put("ReturnCode", "0000");
            reply.put("ErrorMessage", "");
            reply.put("OrderNo", orderNo);
            reply.put("MSG", resultMsg(known));
            if ("PaymentRequest".equals(request.getString("TrxType"))) {
                reply.put("OneQRForAll", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/abc/ebus/pay?OrderNo=" + orderNo);
            }
        }
        StandInHosts.reply(exchange, "application/json", reply.toJSONString());
    }

    /** The result notice: Base64 of {"Message": the result, "Signature": the bank's signature of it}. */
    private static String resultMsg(JSONObject order) {
        boolean paid = order.getBooleanValue("paid");
        JSONObject message = new JSONObject(true);
        message.put("ReturnCode", paid ? "0000" : "1111");
        message.put("ErrorMessage", paid ? "" : "订单未支付");
        message.put("MerchantID", order.getString("MerchantID"));
        message.put("OrderNo", order.getString("OrderNo"));
        message.put("Amount", order.getString("OrderAmount"));
        JSONObject notice = new JSONObject(true);
        notice.put("Message", message.toJSONString());
        notice.put("Signature", Base64.getEncoder().encodeToString(bankSign(message.toJSONString())));
        return Base64.getEncoder().encodeToString(notice.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void noSense(HttpExchange exchange, boolean charge) throws IOException {
        String body = StandInHosts.body(exchange);
        int split = body.indexOf("={");
        JSONObject reply = new JSONObject(true);
        if (split < 0 || !partnerSigned(body.substring(split + 1), body.substring(0, split))) {
            reply.put("resultCode", "N0001");
            reply.put("resultDes", "验签失败");
        } else {
            JSONObject request = JSONObject.parseObject(body.substring(split + 1));
            String carNo = request.getString("carNo");
            if (!SIGNED.containsKey(carNo)) {
                reply.put("resultCode", "N0053");
                reply.put("resultDes", "记录不存在");
            } else {
                reply.put("resultCode", "0000");
                reply.put("resultDes", "成功");
                reply.put("phoneNum", SIGNED.get(carNo));
                if (charge) {
                    request.put("abcSeqNo", "ABC" + request.getString("seqNo"));
                    CHARGES.put(request.getString("seqNo"), request);
                    reply.put("abcSeqNo", request.getString("abcSeqNo"));
                }
            }
        }
        String json = reply.toJSONString();
        StandInHosts.reply(exchange, "text/plain", HexFormat.of().formatHex(bankSign(json)) + "=" + json);
    }

    private static void control(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInHosts.form(exchange.getRequestURI().getRawQuery());
        String action = exchange.getRequestURI().getPath().substring("/abc/_control/".length());
        Object answer = null;
        if ("signed".equals(action)) {
            SIGNED.put(query.get("carNo"), query.getOrDefault("phoneNum", ""));
            answer = new JSONObject();
        } else if ("charge".equals(action)) {
            answer = CHARGES.get(query.get("seqNo"));
        } else if (ORDERS.containsKey(query.get("OrderNo")) && ("paid".equals(action) || "result".equals(action))) {
            JSONObject order = ORDERS.get(query.get("OrderNo"));
            if ("paid".equals(action)) {
                order.put("paid", true);
            }
            JSONObject result = new JSONObject(true);
            result.put("MSG", resultMsg(order));
            result.put("ResultNotifyURL", order.getString("ResultNotifyURL"));
            answer = result;
        }
        if (answer == null) {
            StandInHosts.reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            StandInHosts.reply(exchange, "application/json", JSONObject.toJSONString(answer));
        }
    }

    private static synchronized byte[] bankSign(String text) {
        try {
            if (bankKey == null) {
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream("stubs/keys/abc_bank.p12")) {
                    keyStore.load(in, "abc-bank".toCharArray());
                }
                bankKey = (PrivateKey) keyStore.getKey("abc-bank", "abc-bank".toCharArray());
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(bankKey);
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return signature.sign();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized boolean partnerSigned(String json, String hexSign) {
        try {
            if (partnerKey == null) {
                try (InputStream in = new FileInputStream("stubs/keys/abc_partner_test.cer")) {
                    partnerKey = CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
                }
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(partnerKey);
            signature.update(json.getBytes(StandardCharsets.UTF_8));
            return signature.verify(HexFormat.of().parseHex(hexSign));
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
