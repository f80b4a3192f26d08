package stubs.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the outside hosts that the paycenter talks to (payment gateways and banks, the Yunzong
 * gateway, the App bill host, the parking system that receives notices), which cannot be reached from
 * here: one plain server on this machine, one handler per host path that the code calls. Each host
 * keeps its orders in memory, computes its answers from the request and answers "unpaid" for an order
 * until a test's own call to its control path marks it paid.
 *
 * Start: {@code java -Dloader.main=stubs.hosts.StandInHosts -cp target/paycenter.jar
 * org.springframework.boot.loader.PropertiesLauncher [port]} (scripts/start.sh does it).
 */
public class StandInHosts {

    public static final int DEFAULT_PORT = 18200;

    private static HttpServer server;

    public static synchronized HttpServer start(int port) throws IOException {
        if (server != null) {
            return server;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        // one line a host: each registers its own paths under its own prefix
        AbcHost.register(server);
        CcbHost.register(server);
        YzHost.register(server);
        ParkSystemHost.register(server);
        AliParkingHost.register(server);
        FuJianHost.register(server);
        AppBillHost.register(server);
        GansuHost.register(server);
        UnionpayHost.register(server);
        WxHost.register(server);
        AliHost.register(server);
        RmpsAutoPayHost.register(server);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("stand-in hosts listening on 127.0.0.1:" + port);
    }

    /** The request's body as text. */
    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** Parses a query string or a form body (a=1&b=2) into a map. */
    public static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void reply(HttpExchange exchange, String contentType, String body) throws IOException {
        reply(exchange, 200, contentType + ";charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
