/**
 * Stand-in for WeChat Pay (api.mch.weixin.qq.com, API v2: XML signed with MD5 and the merchant's api key) and
 * the WeChat OAuth host (api.weixin.qq.com), which cannot be reached from here. Paths under /wx/ as the
 * weixin-java-pay SDK calls them below its pay base URL: unified order, order query, micropay, refund, close,
 * bill download, red-packet query, and /wx/sns/oauth2/access_token. Orders are kept in memory and stay unpaid
 * until a test's own call marks them paid. Control paths (POST, query parameters):
 * _control/merchant?mch_id&key (the api key the host signs and checks with for that merchant),
 * _control/paid?out_trade_no[&openid], _control/redpack?mch_billno&status,
 * _control/oauth?appid&secret&code&openid (a code the OAuth host will exchange once).
 */
package stubs.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WxHost {

    /** mch_id -> api key */
    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();
    /** out_trade_no -> order */
    private static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();
    /** mch_billno -> red-packet status */
    private static final Map<String, String> REDPACKS = new ConcurrentHashMap<>();
    /** code -> appid, secret, openid */
    private static final Map<String, Map<String, String>> CODES = new ConcurrentHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

    public static void register(HttpServer server) {
        server.createContext("/wx/", WxHost::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/wx".length());
        try {
            if (path.startsWith("/_control/")) {
                control(exchange, path.substring("/_control/".length()), StandInHosts.form(exchange.getRequestURI().getRawQuery()));
                return;
            }
            if (path.equals("/sns/oauth2/access_token")) {
                oauth(exchange, StandInHosts.form(exchange.getRequestURI().getRawQuery()));
                return;
            }
            Map<String, String> req = parseXml(StandInHosts.body(exchange));
            String key = KEYS.get(String.valueOf(req.get("mch_id")));
            if (key == null) {
                xml(exchange, fail("商户号mch_id未登记"), null);
                return;
            }
            if (!sign(req, key).equals(req.get("sign"))) {
                xml(exchange, fail("签名错误"), null);
                return;
            }
            switch (path) {
                case "/pay/unifiedorder": xml(exchange, unifiedOrder(req), key); break;
                case "/pay/orderquery": xml(exchange, orderQuery(req), key); break;
                case "/pay/micropay": xml(exchange, micropay(req), key); break;
                // Unlike WeChat Pay, which serves /secapi/ refunds only to a caller holding the
                // merchant's client certificate, this stub accepts any caller whose signature
                // checks.
                case "/secapi/pay/refund": xml(exchange, refund(req), key); break;
                case "/pay/closeorder": xml(exchange, close(req), key); break;
                case "/mmpaymkttransfers/gethbinfo": xml(exchange, redpack(req), key); break;
                case "/pay/downloadbill": StandInHosts.reply(exchange, "text/plain", bill(req)); break;
                default: StandInHosts.reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            StandInHosts.reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void control(HttpExchange exchange, String what, Map<String, String> q) throws IOException {
        switch (what) {
            case "merchant":
                KEYS.put(q.get("mch_id"), q.get("key"));
                break;
            case "paid":
                Map<String, String> order = ORDERS.get(q.get("out_trade_no"));
                if (order == null) {
                    StandInHosts.reply(exchange, 404, "text/plain", "no such order".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                order.put("trade_state", "SUCCESS");
                order.put("transaction_id", "42000" + SEQ.incrementAndGet());
                order.put("time_end", beijing("yyyyMMddHHmmss").format(new Date()));
                if (q.containsKey("openid")) {
                    order.put("openid", q.get("openid"));
                }
                break;
            case "redpack":
                REDPACKS.put(q.get("mch_billno"), q.get("status"));
                break;
            case "oauth":
                CODES.put(q.get("code"), q);
                break;
            default:
                StandInHosts.reply(exchange, 404, "text/plain", ("unknown control " + what).getBytes(StandardCharsets.UTF_8));
                return;
        }
        StandInHosts.reply(exchange, "text/plain", "ok");
    }

    /**
     * WeChat also requires grant_type=authorization_code. This stub ignores grant_type.
     */
    private static void oauth(HttpExchange exchange, Map<String, String> q) throws IOException {
        Map<String, String> code = CODES.get(String.valueOf(q.get("code")));
        String json;
        if (code == null || !code.get("appid").equals(q.get("appid"))) {
            json = "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
        } else if (!code.get("secret").equals(q.get("secret"))) {
            json = "{\"errcode\":40125,\"errmsg\":\"invalid appsecret\"}";
        } else {
            CODES.remove(q.get("code"));
            json = "{\"access_token\":\"AT" + SEQ.incrementAndGet() + "\",\"expires_in\":7200,\"refresh_token\":\"RT"
                    + SEQ.incrementAndGet() + "\",\"openid\":\"" + code.get("openid") + "\",\"scope\":\"snsapi_base\"}";
        }
        StandInHosts.reply(exchange, "application/json", json);
    }

    private static Map<String, String> unifiedOrder(Map<String, String> req) {
        for (String field : new String[]{"body", "out_trade_no", "total_fee", "spbill_create_ip", "notify_url", "trade_type"}) {
            if (isEmpty(req.get(field))) {
                return fail("缺少参数" + field);
            }
        }
        if ("JSAPI".equals(req.get("trade_type")) && isEmpty(req.get("openid")) && isEmpty(req.get("sub_openid"))) {
            return fail("JSAPI支付必须传openid");
        }
        Map<String, String> order = ORDERS.get(req.get("out_trade_no"));
        if (order != null && !"NOTPAY".equals(order.get("trade_state"))) {
            return error(req, "ORDERPAID", "该订单已支付");
        }
        order = new ConcurrentHashMap<>(req);
        order.remove("sign");
        order.put("trade_state", "NOTPAY");
        // WeChat returns the earlier prepay_id when an unpaid out_trade_no is repeated with the
        // same fields, and refuses changed fields with OUT_TRADE_NO_USED. This stub always issues
        // a new prepay_id and replaces the stored order.
        order.put("prepay_id", "wx" + SEQ.incrementAndGet());
        ORDERS.put(req.get("out_trade_no"), order);
        Map<String, String> res = success(req);
        res.put("trade_type", req.get("trade_type"));
        res.put("prepay_id", order.get("prepay_id"));
        if ("NATIVE".equals(req.get("trade_type"))) {
            res.put("code_url", "weixin://wxpay/bizpayurl?pr=" + order.get("prepay_id"));
        }
        return res;
    }

    private static Map<String, String> orderQuery(Map<String, String> req) {
        Map<String, String> order = ORDERS.get(String.valueOf(req.get("out_trade_no")));
        if (order == null) {
            return error(req, "ORDERNOTEXIST", "订单不存在");
        }
        Map<String, String> res = success(req);
        for (String field : new String[]{"out_trade_no", "total_fee", "trade_type", "trade_state", "transaction_id", "openid", "time_end"}) {
            if (order.containsKey(field)) {
                res.put(field, order.get(field));
            }
        }
        return res;
    }

    /** A scanned pay code: the buyer still has to confirm, so the order waits (USERPAYING) until marked paid. */
    private static Map<String, String> micropay(Map<String, String> req) {
        Map<String, String> order = ORDERS.get(String.valueOf(req.get("out_trade_no")));
        if (order != null && "SUCCESS".equals(order.get("trade_state"))) {
            Map<String, String> res = success(req);
            res.put("transaction_id", order.get("transaction_id"));
            res.put("openid", order.getOrDefault("openid", "o" + req.get("auth_code")));
            res.put("total_fee", order.get("total_fee"));
            res.put("out_trade_no", order.get("out_trade_no"));
            return res;
        }
        if (order == null) {
            order = new ConcurrentHashMap<>(req);
            order.remove("sign");
            order.put("trade_type", "MICROPAY");
            order.put("trade_state", "USERPAYING");
            ORDERS.put(req.get("out_trade_no"), order);
        }
        // WeChat can answer SUCCESS at once when no password is needed. This stub always answers
        // USERPAYING until the order is marked paid.
        return error(req, "USERPAYING", "需要用户输入支付密码");
    }

    private static Map<String, String> refund(Map<String, String> req) {
        Map<String, String> order = ORDERS.get(String.valueOf(req.get("out_trade_no")));
        if (order == null) {
            return error(req, "ORDERNOTEXIST", "订单不存在");
        }
        if (!"SUCCESS".equals(order.get("trade_state")) && !"REFUND".equals(order.get("trade_state"))) {
            return error(req, "TRADE_STATE_ERROR", "订单未支付");
        }
        int total = Integer.parseInt(order.get("total_fee"));
        int refunded = Integer.parseInt(order.getOrDefault("refund_fee", "0"));
        int fee = Integer.parseInt(req.get("refund_fee"));
        if (total != Integer.parseInt(req.get("total_fee"))) {
            return error(req, "INVALID_REQUEST", "订单金额或退款金额与之前请求不一致");
        }
        if (refunded + fee > total) {
            return error(req, "NOTENOUGH", "退款金额大于可退金额");
        }
        // WeChat refunds a given out_refund_no only once. This stub adds refund_fee again each
        // time the same out_refund_no is repeated.
        order.put("refund_fee", String.valueOf(refunded + fee));
        order.put("trade_state", "REFUND");
        Map<String, String> res = success(req);
        res.put("transaction_id", order.get("transaction_id"));
        res.put("out_trade_no", order.get("out_trade_no"));
        res.put("out_refund_no", req.get("out_refund_no"));
        res.put("refund_id", "50000" + SEQ.incrementAndGet());
        res.put("refund_fee", String.valueOf(fee));
        res.put("total_fee", String.valueOf(total));
        res.put("cash_fee", String.valueOf(total));
        return res;
    }

    private static Map<String, String> close(Map<String, String> req) {
        Map<String, String> order = ORDERS.get(String.valueOf(req.get("out_trade_no")));
        if (order == null) {
            return error(req, "ORDERNOTEXIST", "订单不存在");
        }
        if (!"NOTPAY".equals(order.get("trade_state")) && !"CLOSED".equals(order.get("trade_state"))) {
            return error(req, "ORDERPAID", "订单已支付");
        }
        order.put("trade_state", "CLOSED");
        return success(req);
    }

    private static Map<String, String> redpack(Map<String, String> req) {
        String status = REDPACKS.get(String.valueOf(req.get("mch_billno")));
        if (status == null) {
            return error(req, "NOT_FOUND", "指定单号数据不存在");
        }
        Map<String, String> res = success(req);
        res.put("mch_billno", req.get("mch_billno"));
        res.put("status", status);
        return res;
    }

    /** The day's bill of the merchant (and sub-merchant, when given): every order paid that day, in the CSV form WeChat sends. */
    private static String bill(Map<String, String> req) {
        String day = req.get("bill_date");
        StringBuilder rows = new StringBuilder("交易时间,公众账号ID,商户号,特约商户号,设备号,微信订单号,商户订单号,用户标识,交易类型,交易状态,"
                + "付款银行,货币种类,应结订单金额,代金券金额,微信退款单号,商户退款单号,退款金额,充值券退款金额,退款类型,退款状态,商品名称,商户数据包,手续费,费率\r\n");
        int count = 0;
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, String> o : ORDERS.values()) {
            String paid = o.get("time_end");
            if (paid == null || !paid.startsWith(day) || !o.get("mch_id").equals(req.get("mch_id"))
                    || (!isEmpty(req.get("sub_mch_id")) && !req.get("sub_mch_id").equals(o.get("sub_mch_id")))) {
                continue;
            }
            BigDecimal fee = new BigDecimal(o.get("total_fee")).movePointLeft(2);
            String time = paid.substring(0, 4) + "-" + paid.substring(4, 6) + "-" + paid.substring(6, 8) + " "
                    + paid.substring(8, 10) + ":" + paid.substring(10, 12) + ":" + paid.substring(12, 14);
            String[] row = {time, o.get("appid"), o.get("mch_id"), o.getOrDefault("sub_mch_id", ""), "", o.get("transaction_id"),
                    o.get("out_trade_no"), o.getOrDefault("openid", ""), o.get("trade_type"), "SUCCESS", "OTHERS", "CNY",
                    fee.toPlainString(), "0.00", "0", "0", "0.00", "0.00", "", "", o.get("body"), "", "0.00000", "0.60%"};
            for (int i = 0; i < row.length; i++) {
                rows.append(i == 0 ? "`" : ",`").append(row[i] == null ? "" : row[i].replace(",", " ").replace("`", ""));
            }
            rows.append("\r\n");
            count++;
            total = total.add(fee);
        }
        rows.append("总交易单数,应结订单总金额,退款总金额,充值券退款总金额,手续费总金额\r\n");
        rows.append("`").append(count).append(",`").append(total.setScale(2).toPlainString()).append(",`0.00,`0.00,`0.00000\r\n");
        return rows.toString();
    }

    private static Map<String, String> success(Map<String, String> req) {
        Map<String, String> res = new LinkedHashMap<>();
        res.put("return_code", "SUCCESS");
        res.put("return_msg", "OK");
        for (String field : new String[]{"appid", "mch_id", "sub_mch_id"}) {
            if (!isEmpty(req.get(field))) {
                res.put(field, req.get(field));
            }
        }
        res.put("nonce_str", Long.toHexString(SEQ.incrementAndGet()));
        res.put("result_code", "SUCCESS");
        return res;
    }

    private static Map<String, String> error(Map<String, String> req, String errCode, String des) {
        Map<String, String> res = success(req);
        res.put("result_code", "FAIL");
        res.put("err_code", errCode);
        res.put("err_code_des", des);
        return res;
    }

    private static Map<String, String> fail(String msg) {
        Map<String, String> res = new LinkedHashMap<>();
        res.put("return_code", "FAIL");
        res.put("return_msg", msg);
        return res;
    }

    /** WeChat's v2 signature: the non-empty fields but sign, sorted, a=1&b=2&key=<api key>, MD5, upper case. */
    static String sign(Map<String, String> fields, String key) {
        StringBuilder text = new StringBuilder();
        new TreeMap<>(fields).forEach((k, v) -> {
            if (!"sign".equals(k) && !isEmpty(v)) {
                text.append(k).append('=').append(v).append('&');
            }
        });
        text.append("key=").append(key);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().withUpperCase().formatHex(md5);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void xml(HttpExchange exchange, Map<String, String> fields, String key) throws IOException {
        if (key != null) {
            fields.put("sign", sign(fields, key));
        }
        StringBuilder xml = new StringBuilder("<xml>");
        fields.forEach((k, v) -> xml.append('<').append(k).append("><![CDATA[").append(v).append("]]></").append(k).append('>'));
        StandInHosts.reply(exchange, "text/xml", xml.append("</xml>").toString());
    }

    private static Map<String, String> parseXml(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        NodeList nodes = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement().getChildNodes();
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                map.put(node.getNodeName(), node.getTextContent());
            }
        }
        return map;
    }

    /** WeChat's times and bill days are Beijing time. */
    private static SimpleDateFormat beijing(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
