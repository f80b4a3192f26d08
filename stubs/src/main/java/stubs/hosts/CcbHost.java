/**
 * Stand-in for the CCB (建设银行) hosts, which cannot be reached from here:
 * <ul>
 * <li>{@code /ccb/CCBIS/B2CMainPlat_00_BEPAY} (setting {@code ccb.bepay-url}): the encrypted ccbParam
 * (see CCBPayUtil) is read with the bank's private key; PAY100 takes a pay code and answers "U" (the
 * payer has to confirm), PAY101 answers "Y" once the order is paid, else "U"; WGZF01 answers the
 * plate's signing (AUTHSTATUS 1/0), WGZF00 charges a plate only when it is signed and payable.</li>
 * <li>{@code /ccb/CCBIS/ccbMain} (setting {@code ccb.main-url}): TXCODE 530550 with its MD5 MAC (whose
 * PUB is the end of the bank's public key) opens an unpaid order and answers a PAYURL, which answers the
 * QRURL.</li>
 * <li>{@code /} (settings {@code ccb.server}/{@code ccb.port}): the merchant platform client (外联平台),
 * form field requestXml in GB18030; the operator {@link #USER_ID}/{@link #PASSWORD} must sign in; it
 * answers the paid orders of the merchant (CUST_ID, POS_CODE) for the days START..END, 10 a page.</li>
 * <li>Control: {@code POST /ccb/_control/paid?ORDERID=..[&notify=url]} marks an order paid (and sends the
 * bank's signed notice to url, answering what url answered); {@code POST
 * /ccb/_control/plate?AUTHNO=..&signed=1&payable=1} sets a plate's no-sense signing; {@code POST
 * /ccb/_control/bill?CUST_ID=..&PAGE=..&reply=drop|broken} makes the bill server close the connection without
 * an answer (drop) or cut its reply in half (broken) for that merchant's page, until {@code reply=} is empty.</li>
 * </ul>
 * The bank's key pair is stubs/keys/ccb_bank_private.key and ccb_bank_public.key (the public half is the
 * pub_key of park_ccb/park_ccbnose).
 */
package stubs.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class CcbHost {

    public static final String USER_ID = "paycenter";
    public static final String PASSWORD = "paycenter-ccb";
    private static final Charset GB18030 = Charset.forName("GB18030");
    private static final int PAGE_SIZE = 10;

    private static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, String> PLATES = new ConcurrentHashMap<>();
    private static final Map<String, String> BILL_FAULTS = new ConcurrentHashMap<>();

    public static void register(HttpServer server) {
        server.createContext("/ccb/CCBIS/B2CMainPlat_00_BEPAY", CcbHost::bepay);
        server.createContext("/ccb/CCBIS/ccbMain", CcbHost::ccbMain);
        server.createContext("/ccb/CCBIS/payUrl", CcbHost::payUrl);
        server.createContext("/ccb/_control/paid", CcbHost::paid);
        server.createContext("/ccb/_control/plate", CcbHost::plate);
        server.createContext("/ccb/_control/bill", CcbHost::billFault);
        server.createContext("/", CcbHost::bill);
    }

    private static Map<String, String> order(String orderId) {
        return ORDERS.computeIfAbsent(orderId, k -> new ConcurrentHashMap<>(Map.of("ORDERID", k, "PAID", "N")));
    }

    private static void json(HttpExchange exchange, Map<String, String> reply) throws IOException {
        StringBuilder sb = new StringBuilder("{");
        reply.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append('"').append(k).append("\":\"").append(v).append('"'));
        StandInHosts.reply(exchange, "application/json", sb.append('}').toString());
    }

    private static void bepay(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInHosts.form(StandInHosts.body(exchange));
        Map<String, String> reply = new LinkedHashMap<>();
        Map<String, String> p;
        try {
            p = fields(decrypt(form.get("ccbParam")));
        } catch (Exception e) {
            reply.put("RESULT", "N");
            reply.put("ERRORMSG", "ccbParam解密失败");
            json(exchange, reply);
            return;
        }
        if (!p.get("MERCHANTID").equals(form.get("MERCHANTID")) || !p.get("POSID").equals(form.get("POSID"))) {
            reply.put("RESULT", "N");
            reply.put("ERRORMSG", "商户号与ccbParam不符");
            json(exchange, reply);
            return;
        }
        String txCode = p.get("TXCODE");
        String plate = p.getOrDefault("AUTHNO", "");
        if ("PAY100".equals(txCode)) {
            Map<String, String> order = order(p.get("ORDERID"));
            order.putAll(p);
            reply.put("RESULT", p.getOrDefault("QRCODE", "").isEmpty() ? "N" : "U");
            reply.put("ORDERID", p.get("ORDERID"));
            reply.put("AMOUNT", p.get("AMOUNT"));
            reply.put("QRCODETYPE", "1");
        } else if ("PAY101".equals(txCode)) {
            Map<String, String> order = ORDERS.get(p.get("ORDERID"));
            reply.put("RESULT", order == null ? "N" : "Y".equals(order.get("PAID")) ? "Y" : "U");
            reply.put("ORDERID", p.get("ORDERID"));
        } else if ("WGZF01".equals(txCode)) {
            reply.put("AUTHNO", plate);
            reply.put("AUTHSTATUS", PLATES.getOrDefault(plate, "").contains("signed") ? "1" : "0");
        } else if ("WGZF00".equals(txCode)) {
            String state = PLATES.getOrDefault(plate, "");
            boolean charged = state.contains("signed") && state.contains("payable") && !ORDERS.containsKey(p.get("ORDERID"));
            if (charged) {
                Map<String, String> order = order(p.get("ORDERID"));
                order.putAll(p);
                paid(order);
            }
            reply.put("RESULT", charged ? "Y" : "N");
            reply.put("ORDERID", p.get("ORDERID"));
            reply.put("AMOUNT", p.get("AMOUNT"));
            if (!charged) {
                reply.put("ERRORMSG", "车牌未签约或无法扣款");
            }
        } else {
            reply.put("RESULT", "N");
            reply.put("ERRORMSG", "不支持的交易码" + txCode);
        }
        json(exchange, reply);
    }

    private static void ccbMain(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInHosts.form(StandInHosts.body(exchange));
        Map<String, String> reply = new LinkedHashMap<>();
        String publicKey = publicKey();
        StringBuilder mac = new StringBuilder();
        for (String k : new String[]{"MERCHANTID", "POSID", "BRANCHID", "ORDERID", "PAYMENT", "CURCODE", "TXCODE", "REMARK1", "REMARK2", "RETURNTYPE", "TIMEOUT"}) {
            mac.append(k).append('=').append(form.getOrDefault(k, "")).append('&');
        }
        mac.append("PUB=").append(publicKey.substring(publicKey.length() - 30));
        if (!"530550".equals(form.get("TXCODE")) || !md5(mac.toString()).equals(form.get("MAC"))) {
            reply.put("SUCCESS", "false");
            reply.put("ERRORMSG", "MAC校验失败");
        } else {
            Map<String, String> order = order(form.get("ORDERID"));
            order.putAll(form);
            order.put("AMOUNT", form.get("PAYMENT"));
            reply.put("SUCCESS", "true");
            reply.put("PAYURL", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/ccb/CCBIS/payUrl?ORDERID="
                    + URLEncoder.encode(form.get("ORDERID"), StandardCharsets.UTF_8));
        }
        json(exchange, reply);
    }

    private static void payUrl(HttpExchange exchange) throws IOException {
        String orderId = StandInHosts.form(exchange.getRequestURI().getRawQuery()).get("ORDERID");
        Map<String, String> reply = new LinkedHashMap<>();
        if (orderId == null || !ORDERS.containsKey(orderId)) {
            reply.put("SUCCESS", "false");
            reply.put("ERRORMSG", "订单不存在");
        } else {
            reply.put("SUCCESS", "true");
            reply.put("QRURL", URLEncoder.encode("http://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/ccb/qr?ORDERID=" + URLEncoder.encode(orderId, StandardCharsets.UTF_8), StandardCharsets.UTF_8));
        }
        json(exchange, reply);
    }

    private static void paid(Map<String, String> order) {
        order.put("PAID", "Y");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // CCB's accounting times are Beijing time, like the platform's trade dates
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        order.put("ACC_DATE", format.format(new Date()));
    }

    private static void paid(HttpExchange exchange) throws IOException {
        Map<String, String> q = StandInHosts.form(exchange.getRequestURI().getRawQuery());
        Map<String, String> order = order(q.get("ORDERID"));
        paid(order);
        String answer = "PAID";
        if (q.get("notify") != null) {
            StringBuilder notice = new StringBuilder();
            for (String k : new String[]{"POSID", "BRANCHID", "ORDERID", "PAYMENT", "CURCODE", "REMARK1", "REMARK2"}) {
                notice.append(notice.length() > 0 ? "&" : "").append(k).append('=')
                        .append(URLEncoder.encode(order.getOrDefault(k, ""), StandardCharsets.UTF_8));
            }
            notice.append("&SUCCESS=Y");
            try {
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(privateKey());
                signature.update(notice.toString().getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : signature.sign()) {
                    hex.append(String.format("%02x", b));
                }
                answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(q.get("notify") + "?" + notice + "&SIGN=" + hex)).build(),
                        HttpResponse.BodyHandlers.ofString()).body();
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
        }
        StandInHosts.reply(exchange, "text/plain", answer);
    }

    private static void plate(HttpExchange exchange) throws IOException {
        Map<String, String> q = StandInHosts.form(exchange.getRequestURI().getRawQuery());
        PLATES.put(q.get("AUTHNO"), ("1".equals(q.get("signed")) ? "signed " : "") + ("1".equals(q.get("payable")) ? "payable" : ""));
        StandInHosts.reply(exchange, "text/plain", "OK");
    }

    private static void billFault(HttpExchange exchange) throws IOException {
        Map<String, String> q = StandInHosts.form(exchange.getRequestURI().getRawQuery());
        if (q.getOrDefault("reply", "").isEmpty()) {
            BILL_FAULTS.remove(q.get("CUST_ID") + "/" + q.get("PAGE"));
        } else {
            BILL_FAULTS.put(q.get("CUST_ID") + "/" + q.get("PAGE"), q.get("reply"));
        }
        StandInHosts.reply(exchange, "text/plain", "OK");
    }

    private static void bill(HttpExchange exchange) throws IOException {
        if (!"/".equals(exchange.getRequestURI().getPath())) {
            StandInHosts.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String body = StandInHosts.body(exchange);
        String xml = URLDecoder.decode(body.substring(body.indexOf("requestXml=") + "requestXml=".length()), GB18030);
        String fault = BILL_FAULTS.getOrDefault(tag(xml, "CUST_ID") + "/" + tag(xml, "PAGE"), "");
        if ("drop".equals(fault)) {
            exchange.close();
            return;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"GB18030\"?>\n<TX>\n");
        sb.append("<REQUEST_SN>").append(tag(xml, "REQUEST_SN")).append("</REQUEST_SN>\n");
        sb.append("<CUST_ID>").append(tag(xml, "CUST_ID")).append("</CUST_ID>\n");
        sb.append("<TX_CODE>").append(tag(xml, "TX_CODE")).append("</TX_CODE>\n");
        if (!USER_ID.equals(tag(xml, "USER_ID")) || !PASSWORD.equals(tag(xml, "PASSWORD"))) {
            sb.append("<RETURN_CODE>0130Z1100001</RETURN_CODE>\n<RETURN_MSG>操作员或密码错误</RETURN_MSG>\n</TX>");
        } else {
            String start = tag(xml, "START");
            String end = tag(xml, "END");
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> order : ORDERS.values()) {
                String day = order.getOrDefault("ACC_DATE", "").replace("-", "");
                if ("Y".equals(order.get("PAID")) && tag(xml, "CUST_ID").equals(order.get("MERCHANTID")) && tag(xml, "POS_CODE").equals(order.get("POSID"))
                        && day.length() >= 8 && day.substring(0, 8).compareTo(start) >= 0 && day.substring(0, 8).compareTo(end) <= 0) {
                    rows.add(order);
                }
            }
            rows.sort((a, b) -> a.get("ACC_DATE").compareTo(b.get("ACC_DATE")));
            int page = Integer.parseInt(tag(xml, "PAGE"));
            sb.append("<RETURN_CODE>000000</RETURN_CODE>\n<RETURN_MSG></RETURN_MSG>\n<TX_INFO>\n");
            sb.append("<CUR_PAGE>").append(page).append("</CUR_PAGE>\n");
            sb.append("<PAGE_COUNT>").append((rows.size() + PAGE_SIZE - 1) / PAGE_SIZE).append("</PAGE_COUNT>\n");
            for (Map<String, String> row : rows.subList(Math.min(rows.size(), (page - 1) * PAGE_SIZE), Math.min(rows.size(), page * PAGE_SIZE))) {
                sb.append("<LIST>\n<ACC_DATE>").append(row.get("ACC_DATE")).append("</ACC_DATE>\n<ORDER>").append(row.get("ORDERID"))
                        .append("</ORDER>\n<PAYMENT_MONEY>").append(String.format("%.2f", Double.parseDouble(row.get("AMOUNT"))))
                        .append("</PAYMENT_MONEY>\n<ORDER_STATUS>1</ORDER_STATUS>\n<REM2>").append(row.getOrDefault("REMARK2", ""))
                        .append("</REM2>\n</LIST>\n");
            }
            sb.append("</TX_INFO>\n</TX>");
        }
        String reply = "broken".equals(fault) ? sb.substring(0, sb.length() / 2) : sb.toString();
        StandInHosts.reply(exchange, 200, "text/xml;charset=GB18030", reply.getBytes(GB18030));
    }

    /** The plain "KEY=value&..." of a ccbParam (its values are not URL-encoded). */
    private static Map<String, String> fields(String plain) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : plain.split("&")) {
            int i = pair.indexOf('=');
            map.put(pair.substring(0, i), pair.substring(i + 1));
        }
        return map;
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A key file of stubs/keys: the Base64 line under its "#" comment. */
    private static String key(String file) throws IOException {
        return Files.readAllLines(Paths.get("stubs/keys", file)).stream().filter(l -> !l.startsWith("#") && !l.isBlank()).findFirst().orElse("").trim();
    }

    /** The bank's public key, as the park rows hold it (pub_key). */
    public static String publicKey() throws IOException {
        return key("ccb_bank_public.key");
    }

    private static PrivateKey privateKey() throws IOException, GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key("ccb_bank_private.key"))));
    }

    private static String decrypt(String ccbParam) throws IOException, GeneralSecurityException {
        PrivateKey key = privateKey();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] data = Base64.getDecoder().decode(ccbParam);
        int block = ((RSAKey) key).getModulus().bitLength() / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            out.writeBytes(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
