/**
 * Stand-in for the Alipay open platform gateway (gateway.do, the bill download and the async
 * notices), which cannot be reached from here. It checks each request's RSA2 signature with the
 * app's public key (stubs/keys/ali_app_public.key), answers the methods that the paycenter calls as
 * Alipay does ({"<method>_response":{...},"sign":...}, failures with sub_code), signed with the
 * gateway's own key (stubs/keys/ali_gateway_private.key; the park rows hold its public half), and
 * keeps the trades in memory, unpaid until a test's call to the control path marks one paid.
 *
 * Control paths (POST, query parameters):
 * /ali/_control/paid?out_trade_no=  marks the trade paid and answers the signed notice form that
 *                                   Alipay posts to the trade's notify_url;
 * /ali/_control/authcode?user_id=[&car_id=&car_number=]  issues a one-time auth code of that user
 *                                   (and gives the user that car);
 * /ali/_control/agreement?car_number=&user_id=  the user signs the no-sense parking agreement for
 *                                   the plate, so that order.pay charges it.
 */
package stubs.hosts;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.internal.util.AlipaySignature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AliHost {

    private static final ZoneId BEIJING = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Charset GBK = Charset.forName("GBK");

    private static final String APP_PUBLIC_KEY = key("ali_app_public.key");
    private static final String GATEWAY_PRIVATE_KEY = key("ali_gateway_private.key");

    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L * 1000);
    /** out_trade_no -> trade */
    private static final Map<String, JSONObject> TRADES = new ConcurrentHashMap<>();
    /** auth code / access token -> user_id */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** user_id + "/" + car_id -> car_number; car_number -> user_id of its agreement */
    private static final Map<String, String> CARS = new ConcurrentHashMap<>();
    private static final Map<String, String> AGREEMENTS = new ConcurrentHashMap<>();
    /** app_id + "/" + out_parking_id -> parking_id; serial_no -> the car's stay */
    private static final Map<String, String> LOTS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> STAYS = new ConcurrentHashMap<>();
    private static final Set<String> CAR_COLORS = Set.of("blue", "yellow", "green", "white", "black", "yellow_green");

    public static void register(HttpServer server) {
        server.createContext("/ali/gateway.do", AliHost::gateway);
        server.createContext("/ali/bill/download", AliHost::bill);
        server.createContext("/ali/_control/", AliHost::control);
    }

    /** A key file of stubs/keys: its base64 text without the comment line. */
    public static String key(String name) {
        try {
            return Files.readAllLines(Paths.get("stubs/keys", name)).stream()
                    .filter(line -> !line.startsWith("#")).collect(Collectors.joining()).trim();
        } catch (IOException e) {
            throw new IllegalStateException("stubs/keys/" + name + " (run from the project root)", e);
        }
    }

    private static void gateway(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInHosts.form(exchange.getRequestURI().getRawQuery());
        params.putAll(StandInHosts.form(StandInHosts.body(exchange)));
        String method = String.valueOf(params.get("method"));
        Map<String, Object> answer;
        try {
            if (!AlipaySignature.rsaCheckV2(params, APP_PUBLIC_KEY, "UTF-8", "RSA2")) {
                answer = fail("40002", "Invalid Arguments", "isv.invalid-signature", "验签出错");
            } else {
                JSONObject biz = JSON.parseObject(params.getOrDefault("biz_content", "{}"));
                answer = call(method, params, biz, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            }
        } catch (Exception e) {
            answer = fail("40002", "Invalid Arguments", "isv.invalid-arguments", String.valueOf(e.getMessage()));
        }
        String content = JSON.toJSONString(answer);
        String sign;
        try {
            sign = AlipaySignature.rsa256Sign(content, GATEWAY_PRIVATE_KEY, "UTF-8");
        } catch (Exception e) {
            throw new IOException(e);
        }
        StandInHosts.reply(exchange, "application/json", "{\"" + method.replace('.', '_') + "_response\":" + content + ",\"sign\":\"" + sign + "\"}");
    }

    private static Map<String, Object> call(String method, Map<String, String> params, JSONObject biz, String host) {
        Map<String, Object> answer = ok();
        switch (method) {
            case "alipay.trade.precreate":
            case "alipay.trade.create": {
                String outTradeNo = biz.getString("out_trade_no");
                JSONObject old = TRADES.get(String.valueOf(outTradeNo));
                if (outTradeNo == null || biz.getString("total_amount") == null) {
                    return fail("40004", "Business Failed", "ACQ.INVALID_PARAMETER", "缺少out_trade_no或total_amount");
                }
                if (old != null && !"WAIT_BUYER_PAY".equals(old.getString("trade_status"))) {
                    return fail("40004", "Business Failed", "ACQ.TRADE_HAS_SUCCESS", "交易已被支付");
                }
                JSONObject trade = new JSONObject(new LinkedHashMap<>());
                trade.put("trade_no", old != null ? old.getString("trade_no") : LocalDateTime.now(BEIJING).format(DateTimeFormatter.BASIC_ISO_DATE) + "22" + SEQ.incrementAndGet());
                trade.put("out_trade_no", outTradeNo);
                trade.put("app_id", params.get("app_id"));
                trade.put("total_amount", biz.getString("total_amount"));
                trade.put("subject", biz.getString("subject"));
                trade.put("buyer_id", biz.getString("buyer_id"));
                trade.put("notify_url", params.get("notify_url"));
                trade.put("trade_status", "WAIT_BUYER_PAY");
                trade.put("gmt_create", now());
                TRADES.put(outTradeNo, trade);
                answer.put("out_trade_no", outTradeNo);
                if (method.equals("alipay.trade.precreate")) {
                    answer.put("qr_code", host + "/ali/qr/" + trade.getString("trade_no"));
                } else {
                    answer.put("trade_no", trade.getString("trade_no"));
                }
                return answer;
            }
            // A trade made by precreate answers here with WAIT_BUYER_PAY as soon as it exists,
            // whereas Alipay answers ACQ.TRADE_NOT_EXIST for a precreated trade until the buyer
            // has scanned its code.
            case "alipay.trade.query": {
                JSONObject trade = find(biz);
                if (trade == null) {
                    return fail("40004", "Business Failed", "ACQ.TRADE_NOT_EXIST", "交易不存在");
                }
                answer.put("trade_no", trade.getString("trade_no"));
                answer.put("out_trade_no", trade.getString("out_trade_no"));
                answer.put("trade_status", trade.getString("trade_status"));
                answer.put("total_amount", trade.getString("total_amount"));
                answer.put("buyer_user_id", trade.getString("buyer_id"));
                answer.put("send_pay_date", trade.getString("gmt_payment"));
                return answer;
            }
            case "alipay.trade.refund": {
                JSONObject trade = find(biz);
                if (trade == null) {
                    return fail("40004", "Business Failed", "ACQ.TRADE_NOT_EXIST", "交易不存在");
                }
                if (!"TRADE_SUCCESS".equals(trade.getString("trade_status"))) {
                    return fail("40004", "Business Failed", "ACQ.TRADE_STATUS_ERROR", "交易状态不合法");
                }
                JSONObject refunds = trade.getJSONObject("refunds");
                String requestNo = biz.getString("out_request_no") != null ? biz.getString("out_request_no") : trade.getString("out_trade_no");
                long refunded = refunds.values().stream().mapToLong(v -> fen(v.toString())).sum();
                // 同一退款请求号只退一次
                if (!refunds.containsKey(requestNo)) {
                    if (refunded + fen(biz.getString("refund_amount")) > fen(trade.getString("total_amount"))) {
                        return fail("40004", "Business Failed", "ACQ.REFUND_AMT_NOT_EQUAL_TOTAL", "退款金额超限");
                    }
                    refunds.put(requestNo, biz.getString("refund_amount"));
                    refunded += fen(biz.getString("refund_amount"));
                }
                answer.put("trade_no", trade.getString("trade_no"));
                answer.put("out_trade_no", trade.getString("out_trade_no"));
                answer.put("buyer_user_id", trade.getString("buyer_id"));
                answer.put("fund_change", "Y");
                answer.put("refund_fee", String.format("%.2f", refunded / 100.0));
                answer.put("gmt_refund_pay", now());
                return answer;
            }
            case "alipay.data.dataservice.bill.downloadurl.query":
                // The biz_content's bill_type is ignored, so the link always gives the trade bill,
                // and the link never expires, whereas Alipay also serves other bill types by
                // bill_type and its download link is valid only briefly.
                answer.put("bill_download_url", host + "/ali/bill/download?app_id=" + params.get("app_id") + "&bill_date=" + biz.getString("bill_date"));
                return answer;
            case "alipay.system.oauth.token": {
                String userId = params.get("code") == null ? null : CODES.remove(params.get("code"));
                if (userId == null) {
                    return fail("40002", "Invalid Arguments", "isv.code-invalid", "授权码code无效");
                }
                String token = "authusrB" + SEQ.incrementAndGet();
                TOKENS.put(token, userId);
                answer.put("user_id", userId);
                answer.put("access_token", token);
                answer.put("expires_in", "3600");
                answer.put("refresh_token", "authusrR" + SEQ.incrementAndGet());
                answer.put("re_expires_in", "7200");
                return answer;
            }
            case "alipay.eco.mycar.parking.config.set":
                if (biz.getString("account_no") == null || biz.getJSONArray("interface_info_list") == null) {
                    return fail("40004", "Business Failed", "INVALID_PARAMETER", "缺少account_no或interface_info_list");
                }
                return answer;
            case "alipay.eco.mycar.parking.parkinglotinfo.query": {
                String parkingId = LOTS.get(params.get("app_id") + "/" + biz.getString("out_parking_id"));
                if (parkingId == null) {
                    return fail("40004", "Business Failed", "PARKING_NOT_EXIST", "停车场不存在");
                }
                answer.put("parking_id", parkingId);
                answer.put("out_parking_id", biz.getString("out_parking_id"));
                return answer;
            }
            case "alipay.eco.mycar.parking.parkinglotinfo.create": {
                String lot = params.get("app_id") + "/" + biz.getString("out_parking_id");
                if (biz.getString("out_parking_id") == null || biz.getString("parking_name") == null) {
                    return fail("40004", "Business Failed", "INVALID_PARAMETER", "缺少out_parking_id或parking_name");
                }
                if (LOTS.containsKey(lot)) {
                    return fail("40004", "Business Failed", "PARKING_ALREADY_EXIST", "停车场已存在");
                }
                LOTS.put(lot, "PI" + SEQ.incrementAndGet());
                answer.put("parking_id", LOTS.get(lot));
                return answer;
            }
            case "alipay.eco.mycar.parking.enterinfo.sync": {
                if (!LOTS.containsValue(String.valueOf(biz.getString("parking_id")))) {
                    return fail("40004", "Business Failed", "PARKING_NOT_EXIST", "停车场不存在");
                }
                if (biz.getString("car_number") == null || biz.getString("in_time") == null
                        || (biz.getString("car_color") != null && !CAR_COLORS.contains(biz.getString("car_color")))) {
                    return fail("40004", "Business Failed", "INVALID_PARAMETER", "车牌、入场时间或车牌颜色不合法");
                }
                String serialNo = "SN" + SEQ.incrementAndGet();
                STAYS.put(serialNo, biz);
                answer.put("serial_no", serialNo);
                return answer;
            }
            case "alipay.eco.mycar.parking.exitinfo.sync": {
                JSONObject stay = STAYS.get(String.valueOf(biz.getString("serial_no")));
                if (stay == null || !stay.getString("car_number").equals(biz.getString("car_number"))) {
                    return fail("40004", "Business Failed", "SERIAL_NO_NOT_EXIST", "入场记录不存在");
                }
                stay.put("out_time", biz.getString("out_time"));
                return answer;
            }
            case "alipay.eco.mycar.parking.order.sync":
                if (!LOTS.containsValue(String.valueOf(biz.getString("parking_id"))) || biz.getString("out_order_no") == null) {
                    return fail("40004", "Business Failed", "INVALID_PARAMETER", "停车场不存在或缺少out_order_no");
                }
                return answer;
            case "alipay.eco.mycar.parking.agreement.query":
                answer.put("agreement_status", AGREEMENTS.containsKey(String.valueOf(biz.getString("car_number"))) ? "0" : "1");
                return answer;
            case "alipay.eco.mycar.parking.order.pay": {
                String userId = AGREEMENTS.get(String.valueOf(biz.getString("car_number")));
                if (userId == null) {
                    return fail("40004", "Business Failed", "AGREEMENT_NOT_EXIST", "车牌未签约免密支付");
                }
                if (TRADES.containsKey(String.valueOf(biz.getString("out_trade_no")))) {
                    return fail("40004", "Business Failed", "ACQ.TRADE_HAS_SUCCESS", "交易已被支付");
                }
                JSONObject trade = new JSONObject(new LinkedHashMap<>());
                trade.put("trade_no", LocalDateTime.now(BEIJING).format(DateTimeFormatter.BASIC_ISO_DATE) + "22" + SEQ.incrementAndGet());
                trade.put("out_trade_no", biz.getString("out_trade_no"));
                trade.put("app_id", params.get("app_id"));
                trade.put("total_amount", biz.getString("total_fee"));
                trade.put("subject", biz.getString("subject"));
                trade.put("buyer_id", userId);
                trade.put("trade_status", "TRADE_SUCCESS");
                trade.put("gmt_create", now());
                trade.put("gmt_payment", now());
                trade.put("refunds", new JSONObject());
                TRADES.put(biz.getString("out_trade_no"), trade);
                answer.put("user_id", userId);
                answer.put("trade_no", trade.getString("trade_no"));
                answer.put("out_trade_no", trade.getString("out_trade_no"));
                answer.put("total_fee", trade.getString("total_amount"));
                answer.put("gmt_payment", trade.getString("gmt_payment"));
                return answer;
            }
            case "alipay.eco.mycar.parking.vehicle.query": {
                String userId = params.get("auth_token") == null ? null : TOKENS.get(params.get("auth_token"));
                if (userId == null) {
                    return fail("20001", "Insufficient Token Permissions", "aop.invalid-auth-token", "无效的访问令牌");
                }
                String carNumber = CARS.get(userId + "/" + biz.getString("car_id"));
                if (carNumber == null) {
                    return fail("40004", "Business Failed", "CAR_NOT_EXIST", "车辆不存在");
                }
                answer.put("car_number", carNumber);
                return answer;
            }
            default:
                return fail("40002", "Invalid Arguments", "isv.invalid-method", "不存在的方法名");
        }
    }

    private static JSONObject find(JSONObject biz) {
        if (biz.getString("out_trade_no") != null) {
            return TRADES.get(biz.getString("out_trade_no"));
        }
        return TRADES.values().stream().filter(t -> t.getString("trade_no").equals(biz.getString("trade_no"))).findFirst().orElse(null);
    }

    /** 对账单: zip of GBK csv files, the trades of the app paid on bill_date. */
    private static void bill(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInHosts.form(exchange.getRequestURI().getRawQuery());
        String appId = query.get("app_id");
        String date = query.get("bill_date");
        StringBuilder csv = new StringBuilder("#支付宝业务明细查询\n#账号：[" + appId + "]\n#起始日期：[" + date + " 00:00:00]\n"
                + "#-----------------------------------------业务明细列表----------------------------------------\n"
                + "支付宝交易号,商户订单号,业务类型,商品名称,创建时间,完成时间,门店编号,门店名称,操作员,终端号,对方账户,订单金额（元）,商家实收（元）,"
                + "支付宝红包（元）,集分宝（元）,支付宝优惠（元）,商家优惠（元）,券核销金额（元）,券名称,商家红包消费金额（元）,卡消费金额（元）,退款批次号/请求号,服务费（元）,分润（元）,备注\n");
        long count = 0;
        long total = 0;
        for (JSONObject t : TRADES.values()) {
            if (appId.equals(t.getString("app_id")) && t.getString("gmt_payment") != null && t.getString("gmt_payment").startsWith(date)) {
                csv.append(t.getString("trade_no")).append("\t,").append(t.getString("out_trade_no")).append("\t,交易,")
                        .append(t.getString("subject")).append(',').append(t.getString("gmt_create")).append(',').append(t.getString("gmt_payment"))
                        .append(",,,,,").append(t.getString("buyer_id")).append(',').append(t.getString("total_amount")).append(',')
                        .append(t.getString("total_amount")).append(",0.00,0.00,0.00,0.00,0.00,,0.00,0.00,,0.00,0.00,\n");
                count++;
                total += fen(t.getString("total_amount"));
            }
        }
        // No refund rows are written and the refund count is fixed at 0, unlike Alipay's bill,
        // which lists each refund as a row of its own and counts it in the totals.
        csv.append("#-----------------------------------------业务明细列表结束------------------------------------\n#交易合计：")
                .append(count).append("笔，退款合计：0笔\n");
        String day = date.replace("-", "");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip, GBK)) {
            out.putNextEntry(new ZipEntry(appId + "_" + day + "_业务明细.csv"));
            out.write(csv.toString().getBytes(GBK));
            out.putNextEntry(new ZipEntry(appId + "_" + day + "_业务明细(汇总).csv"));
            out.write(("#支付宝业务汇总查询\n门店编号,门店名称,交易订单总笔数,退款订单总笔数,订单金额（元）\n合计,," + count + ",0," + total / 100.0 + "\n").getBytes(GBK));
        }
        StandInHosts.reply(exchange, 200, "application/zip", zip.toByteArray());
    }

    private static void control(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInHosts.form(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/paid")) {
            JSONObject trade = TRADES.get(String.valueOf(query.get("out_trade_no")));
            if (trade == null) {
                StandInHosts.reply(exchange, 404, "text/plain", "no such trade".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (trade.getString("buyer_id") == null) {
                trade.put("buyer_id", "2088" + SEQ.incrementAndGet());
            }
            trade.put("gmt_payment", now());
            trade.put("trade_status", "TRADE_SUCCESS");
            trade.put("refunds", new JSONObject());
            // The notice form goes back to the caller of this control path, whereas Alipay itself
            // posts the notice to the trade's notify_url and retries until it is acknowledged.
            StandInHosts.reply(exchange, "application/x-www-form-urlencoded", notice(trade));
        } else if (path.endsWith("/authcode")) {
            String code = "auth" + SEQ.incrementAndGet();
            CODES.put(code, query.get("user_id"));
            if (query.get("car_id") != null) {
                CARS.put(query.get("user_id") + "/" + query.get("car_id"), query.get("car_number"));
            }
            StandInHosts.reply(exchange, "text/plain", code);
        } else if (path.endsWith("/agreement")) {
            AGREEMENTS.put(query.get("car_number"), query.get("user_id"));
            StandInHosts.reply(exchange, "text/plain", "ok");
        } else {
            StandInHosts.reply(exchange, 404, "text/plain", "unknown control path".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The notice of a paid trade, signed as Alipay signs its notices (rsaCheckV1). */
    private static String notice(JSONObject trade) throws IOException {
        Map<String, String> form = new TreeMap<>();
        form.put("notify_time", now());
        form.put("notify_type", "trade_status_sync");
        form.put("notify_id", "ntf" + SEQ.incrementAndGet());
        form.put("app_id", trade.getString("app_id"));
        form.put("charset", "UTF-8");
        form.put("version", "1.0");
        form.put("trade_no", trade.getString("trade_no"));
        form.put("out_trade_no", trade.getString("out_trade_no"));
        form.put("buyer_id", trade.getString("buyer_id"));
        form.put("trade_status", trade.getString("trade_status"));
        form.put("total_amount", trade.getString("total_amount"));
        form.put("receipt_amount", trade.getString("total_amount"));
        form.put("subject", trade.getString("subject"));
        form.put("gmt_create", trade.getString("gmt_create"));
        form.put("gmt_payment", trade.getString("gmt_payment"));
        // The notice holds only the fields put above, whereas Alipay's trade notice also carries
        // others, such as seller_id, buyer_logon_id and fund_bill_list.
        form.values().removeIf(v -> v == null);
        try {
            form.put("sign", AlipaySignature.rsa256Sign(AlipaySignature.getSignCheckContentV1(form), GATEWAY_PRIVATE_KEY, "UTF-8"));
        } catch (Exception e) {
            throw new IOException(e);
        }
        form.put("sign_type", "RSA2");
        return form.entrySet().stream().map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
    }

    private static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", "10000");
        answer.put("msg", "Success");
        return answer;
    }

    private static Map<String, Object> fail(String code, String msg, String subCode, String subMsg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("sub_code", subCode);
        answer.put("sub_msg", subMsg);
        return answer;
    }

    private static long fen(String yuan) {
        return Math.round(Double.parseDouble(yuan) * 100);
    }

    private static String now() {
        return LocalDateTime.now(BEIJING).format(TIME);
    }
}
