/**
 * Stand-in for the Ali parking platform (阿里平台 / 智慧停车), which cannot be reached from here: JSON over
 * HTTP POST under /parking. Orders and cars are kept in memory. An order stays WAIT_PAY until a test
 * calls POST /parking/_control/paid?third_order_no=..., which marks it PAY_SUCCESS and answers the
 * platform's pay notice for it (the JSON that reaches parkPayService.notifyResult).
 * Every answer is {"code":"SUCCESS"|"FAIL","msg":...,"data":{...}}.
 */
package stubs.hosts;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AliParkingHost {

    private static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, Long> CARS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

    public static void register(HttpServer server) {
        server.createContext("/parking/order/jsapi", e -> order(e, "JSAPI"));
        server.createContext("/parking/order/micropay", e -> order(e, "MICROPAY"));
        server.createContext("/parking/order/query", AliParkingHost::query);
        server.createContext("/parking/car/enter", AliParkingHost::enter);
        server.createContext("/parking/car/exit", AliParkingHost::exit);
        server.createContext("/parking/_control/paid", AliParkingHost::paid);
    }

    private static void order(HttpExchange e, String productCode) throws IOException {
        JSONObject req = JSON.parseObject(StandInHosts.body(e));
        String thirdOrderNo = req.getString("third_order_no");
        if (thirdOrderNo == null || req.getLong("order_amount") == null || ORDERS.containsKey(thirdOrderNo)) {
            answer(e, null, "订单号或金额有误");
            return;
        }
        String orderId = "AP" + SEQ.incrementAndGet();
        JSONObject order = new JSONObject(true);
        order.put("merchant_code", req.getString("merchant_code"));
        order.put("order_id", orderId);
        order.put("third_order_no", thirdOrderNo);
        order.put("product_code", productCode);
        order.put("order_state", "WAIT_PAY");
        order.put("order_amount", req.getLong("order_amount"));
        order.put("pay_amount", 0L);
        order.put("payment_channel", "ALIPAY");
        order.put("buyer_id", req.getString("buyer_id"));
        order.put("order_title", req.getString("order_title"));
        if ("JSAPI".equals(productCode)) {
            order.put("extra_params", "{\"tradeNO\":\"" + orderId + "\"}");
        }
        ORDERS.put(thirdOrderNo, order);
        answer(e, order, null);
    }

    private static void query(HttpExchange e) throws IOException {
        JSONObject order = ORDERS.get(JSON.parseObject(StandInHosts.body(e)).getString("third_order_no"));
        answer(e, order, "订单不存在");
    }

    private static void enter(HttpExchange e) throws IOException {
        JSONObject req = JSON.parseObject(StandInHosts.body(e));
        String car = req.getString("merchant_code") + "/" + req.getString("car_number");
        if (req.getString("car_number") == null || req.getLong("in_time") == null || CARS.containsKey(car)) {
            answer(e, null, "车牌或入场时间有误, 或车辆已在场");
            return;
        }
        CARS.put(car, req.getLong("in_time"));
        JSONObject data = new JSONObject(true);
        data.put("car_number", req.getString("car_number"));
        data.put("serial_no", "IN" + SEQ.incrementAndGet());
        answer(e, data, null);
    }

    private static void exit(HttpExchange e) throws IOException {
        JSONObject req = JSON.parseObject(StandInHosts.body(e));
        Long inTime = CARS.get(req.getString("merchant_code") + "/" + req.getString("car_number"));
        Long outTime = req.getLong("out_time");
        if (inTime == null || outTime == null) {
            answer(e, null, "车辆未入场");
            return;
        }
        CARS.remove(req.getString("merchant_code") + "/" + req.getString("car_number"));
        JSONObject data = new JSONObject(true);
        data.put("car_number", req.getString("car_number"));
        data.put("in_duration", (outTime - inTime) / 60000);
        answer(e, data, null);
    }

    private static void paid(HttpExchange e) throws IOException {
        JSONObject order = ORDERS.get(StandInHosts.form(e.getRequestURI().getRawQuery()).get("third_order_no"));
        if (order == null) {
            StandInHosts.reply(e, 404, "text/plain", new byte[0]);
            return;
        }
        order.put("order_state", "PAY_SUCCESS");
        order.put("pay_amount", order.getLong("order_amount"));
        if (order.getString("buyer_id") == null) {
            order.put("buyer_id", "2088" + SEQ.incrementAndGet());
        }
        JSONObject notice = new JSONObject(true);
        notice.put("notify_type", "UNIFYPAY");
        notice.put("third_order_no", order.getString("third_order_no"));
        notice.put("order_state", "PAY_SUCCESS");
        notice.put("plat_trade_no", order.getString("order_id"));
        notice.put("buyer_id", order.getString("buyer_id"));
        notice.put("pay_amount", order.getLong("pay_amount"));
        StandInHosts.reply(e, "application/json", notice.toJSONString());
    }

    private static void answer(HttpExchange e, JSONObject data, String failMsg) throws IOException {
        JSONObject answer = new JSONObject(true);
        answer.put("code", data != null ? "SUCCESS" : "FAIL");
        answer.put("msg", data != null ? "OK" : failMsg);
        answer.put("data", data);
        StandInHosts.reply(e, "application/json", answer.toJSONString());
    }
}
