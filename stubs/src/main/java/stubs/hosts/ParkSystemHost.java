package stubs.hosts;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the park system that the paycenter notifies (the roadside "rmps" SaaS at ParkYz.notifyUrl,
 * reached by PayCenterClient.sendPark), which cannot be reached from here: {@code POST /rmps/notify} takes the
 * signed PayCenterBaseRequest as JSON, keeps it and answers success (an ObjectResponse with code 200);
 * a body that is not such a request (no pid, sign or bizContent) gets code 400.
 * {@code GET /rmps/_control/received} lists the requests received, oldest first.
 */
public class ParkSystemHost {

    private static final List<JSONObject> RECEIVED = new CopyOnWriteArrayList<>();

    public static void register(HttpServer server) {
        server.createContext("/rmps/notify", ex -> {
            JSONObject request = JSON.parseObject(StandInHosts.body(ex));
            boolean complete = request != null && request.getString("pid") != null && request.getString("sign") != null && request.get("bizContent") != null;
            if (complete) {
                RECEIVED.add(request);
            }
            StandInHosts.reply(ex, "application/json", complete ? "{\"code\":\"200\",\"msg\":\"成功\"}" : "{\"code\":\"400\",\"msg\":\"参数错误\"}");
        });
        server.createContext("/rmps/_control/received", ex -> StandInHosts.reply(ex, "application/json", JSON.toJSONString(RECEIVED)));
    }
}
