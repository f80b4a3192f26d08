package stubs.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Bank of Gansu no-sense pay gateway (金善捷), which cannot be reached from here.
 * POST /gansu/autopay takes the form transName, Plain (Name=value|Name=value), Signature (SHA256withRSA,
 * Base64), checks the signature with the park's certificate stubs/keys/gansu/park.cer, and answers a
 * {@code <packet>} whose Plain it signs with the bank's key stubs/keys/gansu/bank.p12.
 * IMSQ: a plate is unsigned (SignStatus 02) until POST /gansu/_control/sign?merchantId=..&plateNum=..
 * IMSP: a charge is refused until POST /gansu/_control/payable?merchantId=..&plateNum=.. (which signs too).
 */
public class GansuHost {

    private static final String KEYS = "stubs/keys/gansu/";
    private static final String BANK_KEY_PASSWORD = "gansu-bank";

    /** merchantId|plateNum -> signNo */
    private static final Map<String, String> SIGNED = new ConcurrentHashMap<>();
    private static final Set<String> PAYABLE_SIGN_NOS = ConcurrentHashMap.newKeySet();
    /** orderId -> plain of the charge */
    private static final Map<String, String> ORDERS = new ConcurrentHashMap<>();

    static void register(HttpServer server) {
        server.createContext("/gansu/autopay", GansuHost::gateway);
        server.createContext("/gansu/_control/sign", exchange -> control(exchange, false));
        server.createContext("/gansu/_control/payable", exchange -> control(exchange, true));
    }

    private static void control(HttpExchange exchange, boolean payable) throws IOException {
        Map<String, String> query = StandInHosts.form(exchange.getRequestURI().getRawQuery());
        String signNo = SIGNED.computeIfAbsent(query.get("merchantId") + "|" + query.get("plateNum"),
                key -> "GS" + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        if (payable) {
            PAYABLE_SIGN_NOS.add(signNo);
        }
        StandInHosts.reply(exchange, "text/plain", signNo);
    }

    private static void gateway(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInHosts.form(StandInHosts.body(exchange));
        String transName = form.get("transName");
        Map<String, String> request = parse(form.get("Plain"));
        Map<String, String> answer = new LinkedHashMap<>();
        if (!verify(form.get("Plain"), form.get("Signature"))) {
            answer.put("RespCode", "999999");
            answer.put("RespMsg", "验签失败");
        } else if ("IMSQ".equals(transName)) {
            String signNo = SIGNED.get(request.get("MerchantId") + "|" + request.get("UniqueType"));
            answer.put("RespCode", "000000");
            answer.put("RespMsg", "交易成功");
            answer.put("TranAbbr", "IMSQ");
            answer.put("SignNo", signNo);
            answer.put("SignStatus", signNo == null ? "02" : "00");
            answer.put("SignType", request.get("SignType"));
        } else if ("IMSP".equals(transName) && PAYABLE_SIGN_NOS.contains(String.valueOf(request.get("SignNo")))
                && ORDERS.putIfAbsent(request.get("OrderId"), form.get("Plain")) == null) {
            answer.put("RespCode", "000000");
            answer.put("RespMsg", "交易成功");
            answer.put("TranAbbr", "IMSP");
            answer.put("MerchantDateTime", request.get("MerchantDateTime"));
            answer.put("ClearDate", new SimpleDateFormat("yyyyMMdd").format(new Date()));
            answer.put("OrderId", request.get("OrderId"));
            answer.put("MerchantId", request.get("MerchantId"));
            answer.put("TransAmount", request.get("TransAmount"));
            answer.put("TransSeqNo", UUID.randomUUID().toString().replace("-", ""));
        } else {
            answer.put("RespCode", "999999");
            answer.put("RespMsg", "IMSP".equals(transName) ? "扣款失败" : "不支持的交易");
        }
        StringBuilder plain = new StringBuilder();
        answer.forEach((name, value) -> {
            if (value != null) {
                plain.append(plain.length() == 0 ? "" : "|").append(name).append('=').append(value);
            }
        });
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><packet><transName>" + transName + "</transName><Plain>"
                + plain + "</Plain><Signature>" + sign(plain.toString()) + "</Signature></packet>";
        StandInHosts.reply(exchange, "application/xml", xml);
    }

    private static Map<String, String> parse(String plain) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : String.valueOf(plain).split("\\|")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return map;
    }

    private static boolean verify(String plain, String signature) {
        try (InputStream in = new FileInputStream(KEYS + "park.cer")) {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(in));
            verifier.update(plain.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static String sign(String plain) throws IOException {
        try (InputStream in = new FileInputStream(KEYS + "bank.p12")) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, BANK_KEY_PASSWORD.toCharArray());
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign((PrivateKey) keyStore.getKey("bank", BANK_KEY_PASSWORD.toCharArray()));
            signer.update(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
