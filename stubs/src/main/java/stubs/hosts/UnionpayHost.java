package stubs.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Stand-in for the UnionPay (CMBC) no-sense pay bank, which cannot be reached from here: POST /unionpay/exitpay
 * takes the exit charge as a form (TransId, MerCode, CarNo, OrderId, Amount in fen, ..., Sign = MD5 of the sorted
 * non-empty fields but Sign, then &key=<the merchant's secret>) and answers JSON signed the same way
 * (TransId, ResultCode 0000 when charged, ResultMsg, OrderId, Sign). A merchant is unknown and a plate refused
 * until POST /unionpay/_control/payable?merCode=..&secretKey=..&carNo=.. ; an order id is charged once.
 */
public class UnionpayHost {

    /** merCode -> secret key */
    private static final Map<String, String> MERCHANTS = new ConcurrentHashMap<>();
    /** merCode|carNo */
    private static final Set<String> PAYABLE = ConcurrentHashMap.newKeySet();
    /** orderId -> amount */
    private static final Map<String, String> ORDERS = new ConcurrentHashMap<>();

    static void register(HttpServer server) {
        server.createContext("/unionpay/exitpay", UnionpayHost::exitpay);
        server.createContext("/unionpay/_control/payable", exchange -> {
            Map<String, String> query = StandInHosts.form(exchange.getRequestURI().getRawQuery());
            MERCHANTS.put(query.get("merCode"), query.get("secretKey"));
            PAYABLE.add(query.get("merCode") + "|" + query.get("carNo"));
            StandInHosts.reply(exchange, "text/plain", "OK");
        });
    }

    private static void exitpay(HttpExchange exchange) throws IOException {
        Map<String, String> request = StandInHosts.form(StandInHosts.body(exchange));
        String secretKey = MERCHANTS.get(request.get("MerCode"));
        Map<String, String> answer = new TreeMap<>();
        answer.put("TransId", "EXIT_PAY_RESP");
        answer.put("OrderId", request.get("OrderId"));
        if (secretKey == null || !sign(request, secretKey).equalsIgnoreCase(String.valueOf(request.get("Sign")))) {
            answer.put("ResultCode", "1001");
            answer.put("ResultMsg", "验签失败");
        } else if (PAYABLE.contains(request.get("MerCode") + "|" + request.get("CarNo"))
                && ORDERS.putIfAbsent(request.get("OrderId"), request.get("Amount")) == null) {
            answer.put("ResultCode", "0000");
            answer.put("ResultMsg", "成功");
        } else {
            answer.put("ResultCode", "2001");
            answer.put("ResultMsg", "扣款失败");
        }
        answer.put("Sign", secretKey == null ? "" : sign(answer, secretKey));
        String json = answer.entrySet().stream()
                .map(e -> "\"" + e.getKey() + "\":\"" + e.getValue() + "\"")
                .collect(Collectors.joining(",", "{", "}"));
        StandInHosts.reply(exchange, "application/json", json);
    }

    private static String sign(Map<String, String> fields, String secretKey) {
        String content = new TreeMap<>(fields).entrySet().stream()
                .filter(e -> !"Sign".equals(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty())
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&"));
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((content + "&key=" + secretKey).getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
