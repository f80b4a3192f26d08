package stubs.hosts;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * Stand-in for the Yunzong (云纵) hosts, which cannot be reached from here:
 * <ul>
 * <li>{@code POST /yz/gateway.do} (open gateway, v1): {@code yz.trade.jspay}, {@code yz.trade.data.download};
 * the bill file it names is {@code GET /yz/bill/<yyyyMMdd>.csv} (the trades paid that day);</li>
 * <li>{@code POST /yz/api/v2/gateway}: {@code yt.trade.common} (CODEPAY / JSAPIPAY), {@code yt.trade.query},
 * {@code yt.parking.create}, {@code yt.mch.openpay}, {@code yt.mch.state.query};</li>
 * <li>{@code GET /yz/auth/openid} ({@code yz.auth.openid}): redirects to redirect_url with an open_id;</li>
 * <li>{@code GET /yz/api/getAc/<adId>} (ad host): an advert whose track URLs ({@code /yz/track/...}) are
 * recorded when called.</li>
 * </ul>
 * Every request must be signed (RSA2) with the key whose public half is stubs/keys/yz_public_key.pem.
 * Trades and merchants are kept in memory. A trade stays unpaid until {@code POST /yz/_control/paid?out_trade_no=...}
 * marks it paid; that call answers with the pay notice Yunzong sends to the trade's notify_url, signed (RSA2, over
 * biz_content=...) with stubs/keys/yz_private_key.pem, whose public half the paycenter holds as Yunzong's key.
 * {@code GET /yz/_control/tracks} lists the track calls (url, userAgent).
 */
public class YzHost {

    static final String PUBLIC_KEY = "stubs/keys/yz_public_key.pem";
    static final String PRIVATE_KEY = "stubs/keys/yz_private_key.pem";

    private static final List<String> V1 = List.of("yz.trade.jspay", "yz.trade.data.download");
    private static final List<String> V2 = List.of("yt.trade.common", "yt.trade.query", "yt.parking.create", "yt.mch.openpay", "yt.mch.state.query");

    /** out_trade_no -> the order's biz_content plus trade_no, trade_status, pay_time, user_id */
    private static final Map<String, JSONObject> TRADES = new ConcurrentHashMap<>();
    /** mch_id -> merchant (mobile, account_state, wx_auth_state) */
    private static final Map<String, JSONObject> MERCHANTS = new ConcurrentHashMap<>();
    private static final List<JSONObject> TRACKS = new CopyOnWriteArrayList<>();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 1000000000L);

    public static void register(HttpServer server) {
        server.createContext("/yz/gateway.do", ex -> gateway(ex, V1));
        server.createContext("/yz/api/v2/gateway", ex -> gateway(ex, V2));
        server.createContext("/yz/bill/", YzHost::bill);
        server.createContext("/yz/auth/openid", YzHost::openid);
        server.createContext("/yz/api/getAc/", YzHost::advert);
        server.createContext("/yz/track/", ex -> {
            TRACKS.add(new JSONObject().fluentPut("url", ex.getRequestURI().toString()).fluentPut("userAgent", ex.getRequestHeaders().getFirst("User-Agent")));
            StandInHosts.reply(ex, "application/json", "{\"code\":200}");
        });
        server.createContext("/yz/_control/paid", YzHost::paid);
        server.createContext("/yz/_control/tracks", ex -> StandInHosts.reply(ex, "application/json", JSON.toJSONString(TRACKS)));
    }

    private static void gateway(HttpExchange ex, List<String> apiNames) throws IOException {
        Map<String, String> form = StandInHosts.form(StandInHosts.body(ex));
        String apiName = form.get("api_name");
        JSONObject answer;
        if (!verify(form)) {
            answer = fail("40002", "验签失败");
        } else if (!apiNames.contains(apiName)) {
            answer = fail("40004", "不支持的接口:" + apiName);
        } else {
            answer = answer(apiName, JSON.parseObject(form.get("biz_content")), "http://" + ex.getRequestHeaders().getFirst("Host"));
        }
        StandInHosts.reply(ex, "application/json", answer.toJSONString());
    }

    private static JSONObject answer(String apiName, JSONObject biz, String self) {
        switch (apiName) {
            case "yt.trade.common":
            case "yz.trade.jspay": {
                if (TRADES.containsKey(biz.getString("out_trade_no"))) {
                    return fail("40004", "商户订单号重复");
                }
                String code = biz.getString("auth_code");
                if (code != null && !code.matches("WECHAT".equals(biz.getString("pay_type")) ? "1[0-5]\\d{16}" : "(2[5-9]|30)\\d{14,22}")) {
                    return fail("40004", "付款码与支付方式不符");
                }
                JSONObject trade = new JSONObject(biz).fluentPut("trade_no", "YT" + SEQ.incrementAndGet()).fluentPut("trade_status", "WAIT_BUYER_PAY");
                TRADES.put(biz.getString("out_trade_no"), trade);
                if ("yt.trade.common".equals(apiName)) {
                    trade.put("trade_url", "JSAPIPAY".equals(biz.getString("pay_method")) ? self + "/yz/cashier/" + trade.getString("trade_no") : null);
                    return success(view(trade, "parking_id", "trade_no", "out_trade_no", "total_amount", "attach", "trade_url", "trade_status"));
                }
                // 旧版 JS 支付: 微信 JSAPI 调起参数
                String nonce = Long.toHexString(SEQ.incrementAndGet());
                String stamp = String.valueOf(System.currentTimeMillis() / 1000);
                String pkg = "prepay_id=" + trade.getString("trade_no");
                return success(view(trade, "mch_id", "sub_mchid", "pay_type", "trade_no", "out_trade_no")
                        .fluentPut("channel_trade_no", "C" + trade.getString("trade_no")).fluentPut("appid", "wxyzstandin")
                        .fluentPut("time_stamp", stamp).fluentPut("nonce_str", nonce).fluentPut("package_str", pkg).fluentPut("pay_sign_type", "MD5")
                        .fluentPut("pay_sign", md5("appId=wxyzstandin&nonceStr=" + nonce + "&package=" + pkg + "&signType=MD5&timeStamp=" + stamp)));
            }
            case "yt.trade.query": {
                JSONObject trade = TRADES.get(biz.getString("out_trade_no"));
                if (trade == null || !trade.getString("parking_id").equals(biz.getString("sub_mchid"))) {
                    return fail("40004", "交易不存在");
                }
                return success(view(trade, "parking_id", "pay_type", "trade_no", "out_trade_no", "total_amount", "pay_time", "attach", "user_id", "trade_status"));
            }
            case "yt.parking.create": {
                String mchId = biz.getString("mch_id");
                if (mchId != null && !MERCHANTS.containsKey(mchId)) {
                    return fail("40004", "商户不存在");
                }
                if (mchId == null) {
                    String mobile = biz.getString("boss_mobile");
                    if (mobile == null || biz.getString("parking_name") == null) {
                        return fail("40001", "缺少必选参数");
                    }
                    mchId = "YM" + SEQ.incrementAndGet();
                    MERCHANTS.put(mchId, new JSONObject().fluentPut("mobile", mobile).fluentPut("account_state", "UNSIGNED").fluentPut("wx_auth_state", "UNAUTHORIZED"));
                }
                String mobile = MERCHANTS.get(mchId).getString("mobile");
                return success(new JSONObject().fluentPut("mch_id", mchId).fluentPut("parking_id", "YP" + SEQ.incrementAndGet())
                        .fluentPut("mch_user_mobile", mobile).fluentPut("mch_default_password", mobile.substring(Math.max(0, mobile.length() - 6))));
            }
            case "yt.mch.openpay":
            case "yt.mch.state.query": {
                String mchId = biz.getString("mch_id");
                JSONObject merchant = mchId == null ? null : MERCHANTS.get(mchId);
                if (merchant == null) {
                    return fail("40004", "商户不存在");
                }
                if ("yt.mch.state.query".equals(apiName)) {
                    return success(view(merchant, "account_state", "wx_auth_state").fluentPut("mch_id", mchId));
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long now = System.currentTimeMillis();
                return success(new JSONObject().fluentPut("mch_id", mchId).fluentPut("mch_open_payment_url", self + "/yz/openpay/" + mchId)
                        .fluentPut("create_time", format.format(new Date(now))).fluentPut("expire_time", format.format(new Date(now + 86400000L))));
            }
            default: {
                // yz.trade.data.download
                String day = biz.getString("bill_date");
                if (day == null || !day.matches("\\d{8}")) {
                    return fail("40001", "bill_date 格式错误");
                }
                return success(new JSONObject().fluentPut("url", self + "/yz/bill/" + day + ".csv"));
            }
        }
    }

    /** 当天支付成功的交易: time,mchId,tradeNo,transactionId,price(元),payWay,payType */
    private static void bill(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String day = path.substring(path.lastIndexOf('/') + 1).replace(".csv", "");
        StringBuilder csv = new StringBuilder("time,mchId,tradeNo,transactionId,price,payWay,payType\n");
        for (JSONObject t : TRADES.values()) {
            String payTime = t.getString("pay_time");
            if (payTime != null && payTime.replace("-", "").startsWith(day)) {
                String mchId = t.getString("mch_id") != null ? t.getString("mch_id") : t.getString("parking_id");
                csv.append(String.join(",", payTime, mchId, t.getString("out_trade_no"), t.getString("trade_no"),
                        new java.math.BigDecimal(t.getString("total_amount")).movePointLeft(2).toPlainString(), t.getString("pay_type"),
                        t.getString("pay_method") != null ? t.getString("pay_method") : "JSAPIPAY")).append('\n');
            }
        }
        StandInHosts.reply(ex, "text/csv", csv.toString());
    }

    private static void openid(HttpExchange ex) throws IOException {
        Map<String, String> query = StandInHosts.form(ex.getRequestURI().getRawQuery());
        if (!verify(query) || !"yz.auth.openid".equals(query.get("api_name"))) {
            StandInHosts.reply(ex, "application/json", fail("40002", "验签失败").toJSONString());
            return;
        }
        JSONObject biz = JSON.parseObject(query.get("biz_content"));
        String user = md5(String.valueOf(ex.getRequestHeaders().getFirst("User-Agent")) + ex.getRemoteAddress().getAddress());
        String openId = "WECHAT".equals(biz.getString("pay_type")) ? "o" + user.substring(0, 27) : "2088" + String.format("%012d", new java.math.BigInteger(user, 16).mod(java.math.BigInteger.TEN.pow(12)));
        String redirect = biz.getString("redirect_url");
        ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "open_id=" + openId);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private static void advert(HttpExchange ex) throws IOException {
        String adId = ex.getRequestURI().getPath().substring("/yz/api/getAc/".length());
        Map<String, String> query = StandInHosts.form(ex.getRequestURI().getRawQuery());
        String self = "http://" + ex.getRequestHeaders().getFirst("Host");
        JSONObject data = new JSONObject()
                .fluentPut("trackUrl", List.of(self + "/yz/track/" + adId + "?event=show&ip=" + URLEncoder.encode(String.valueOf(query.get("clientIp")), StandardCharsets.UTF_8)))
                .fluentPut("landingPage", self + "/yz/landing/" + adId)
                .fluentPut("creativeImg", new JSONObject().fluentPut("url", self + "/yz/img/" + adId + ".png"));
        StandInHosts.reply(ex, "application/json", new JSONObject().fluentPut("code", 200).fluentPut("data", data).toJSONString());
    }

    private static void paid(HttpExchange ex) throws IOException {
        JSONObject trade = TRADES.get(String.valueOf(StandInHosts.form(ex.getRequestURI().getRawQuery()).get("out_trade_no")));
        if (trade == null) {
            StandInHosts.reply(ex, 404, "text/plain", "no such trade".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String user = trade.getString("open_id") != null ? trade.getString("open_id") : "WECHAT".equals(trade.getString("pay_type")) ? "o" + md5(trade.getString("out_trade_no")).substring(0, 27) : "2088" + trade.getString("trade_no").substring(2);
        trade.fluentPut("trade_status", "SUCCESS").fluentPut("user_id", user)
                .fluentPut("pay_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JSONObject notice = view(trade, "trade_status", "out_trade_no", "trade_no", "attach", "total_amount", "pay_type", "pay_time")
                .fluentPut("channel_trade_no", "C" + trade.getString("trade_no")).fluentPut("open_id", user);
        StandInHosts.reply(ex, "application/json", new JSONObject().fluentPut("sign_type", "RSA2").fluentPut("biz_content", notice.toJSONString())
                .fluentPut("sign", sign("biz_content=" + notice.toJSONString())).toJSONString());
    }

    /** RSA2 (SHA256WithRSA, Base64) of the notice's content but sign and sign_type */
    private static String sign(String content) throws IOException {
        try {
            String pem = new String(Files.readAllBytes(Paths.get(PRIVATE_KEY)), StandardCharsets.US_ASCII);
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(
                    pem.replaceAll("(?s).*-----BEGIN PRIVATE KEY-----|-----END PRIVATE KEY-----.*", "").replaceAll("\\s", "")))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** RSA2 over the sorted non-empty parameters but sign, with the merchant's public key */
    private static boolean verify(Map<String, String> params) {
        try {
            String content = new TreeMap<>(params).entrySet().stream()
                    .filter(e -> !"sign".equals(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty())
                    .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
            String pem = new String(Files.readAllBytes(Paths.get(PUBLIC_KEY)), StandardCharsets.US_ASCII);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(
                    pem.replaceAll("(?s).*-----BEGIN PUBLIC KEY-----|-----END PUBLIC KEY-----.*", "").replaceAll("\\s", ""))));
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return params.get("sign") != null && signature.verify(Base64.getDecoder().decode(params.get("sign")));
        } catch (Exception e) {
            return false;
        }
    }

    private static JSONObject view(JSONObject from, String... keys) {
        JSONObject to = new JSONObject();
        for (String k : keys) {
            to.put(k, from.get(k));
        }
        return to;
    }

    private static JSONObject success(JSONObject biz) {
        return new JSONObject().fluentPut("code", "10000").fluentPut("msg", "Success").fluentPut("biz_content", biz.toJSONString());
    }

    private static JSONObject fail(String code, String msg) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
