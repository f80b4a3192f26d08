/**
 * Stand-in for the Fujian rural commercial bank's payment gateway, which cannot be reached from here:
 * POST /fj/gateway takes the SDK's signed JSON (com.finx.fnefpay.sdk.FnefPayService; the key is
 * fnefpay.signKey of fnefpay_sdk.properties) and answers MPQR (a QR for the order) and MPCX (the order's
 * state TxnSta: 00 unpaid, 01 paid). Orders are kept in memory and stay unpaid until a test scans and
 * pays the QR: POST /fj/_control/paid?qr=<QrDataUrl>.
 */
package stubs.hosts;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.finx.fnefpay.sdk.FnefPayService;
import com.finx.fnefpay.sdk.SDKConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FuJianHost {

    private static final String QR_PREFIX = "fnefpay://qr/";
    private static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();

    public static void register(HttpServer server) {
        server.createContext("/fj/gateway", FuJianHost::gateway);
        server.createContext("/fj/_control/paid", FuJianHost::paid);
    }

    private static void gateway(HttpExchange e) throws IOException {
        JSONObject req = JSON.parseObject(StandInHosts.body(e));
        JSONObject resp = new JSONObject(true);
        resp.put("TransId", req.getString("TransId"));
        resp.put("OutTransRefNo", req.getString("OutTransRefNo"));
        if (!FnefPayService.sign(req, SDKConfig.getConfig().getSignKey(), "UTF-8").equals(req.getString("Sign"))) {
            respond(e, resp, "100001", "签名错误");
        } else if ("MPQR".equals(req.getString("TransId"))) {
            String ref = req.getString("OutTransRefNo");
            if (ref == null || req.getString("MerchantId") == null || req.getString("TxnAmt") == null || ORDERS.containsKey(ref)) {
                respond(e, resp, "200002", "订单要素有误或重复");
                return;
            }
            JSONObject order = new JSONObject();
            order.put("MerchantId", req.getString("MerchantId"));
            order.put("TxnAmt", req.getString("TxnAmt"));
            order.put("TxnSta", "00");
            ORDERS.put(ref, order);
            resp.put("QrDataUrl", QR_PREFIX + ref);
            respond(e, resp, "000000", "交易成功");
        } else if ("MPCX".equals(req.getString("TransId"))) {
            JSONObject order = ORDERS.get(String.valueOf(req.getString("OrgOutTransRefNo")));
            if (order == null) {
                respond(e, resp, "200001", "原交易不存在");
                return;
            }
            resp.put("OrgOutTransRefNo", req.getString("OrgOutTransRefNo"));
            resp.put("TxnAmt", order.getString("TxnAmt"));
            resp.put("TxnSta", order.getString("TxnSta"));
            respond(e, resp, "000000", "查询成功");
        } else {
            respond(e, resp, "100002", "不支持的交易");
        }
    }

    private static void paid(HttpExchange e) throws IOException {
        String qr = StandInHosts.form(e.getRequestURI().getRawQuery()).getOrDefault("qr", "");
        JSONObject order = qr.startsWith(QR_PREFIX) ? ORDERS.get(qr.substring(QR_PREFIX.length())) : null;
        if (order == null) {
            StandInHosts.reply(e, 404, "text/plain", new byte[0]);
            return;
        }
        order.put("TxnSta", "01");
        StandInHosts.reply(e, "application/json", order.toJSONString());
    }

    private static void respond(HttpExchange e, JSONObject resp, String code, String msg) throws IOException {
        resp.put("RespCode", code);
        resp.put("RespMsg", msg);
        StandInHosts.reply(e, "application/json", resp.toJSONString());
    }
}
