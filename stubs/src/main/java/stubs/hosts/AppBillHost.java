/**
 * Stand-in for the App (星河停车) bill host, which cannot be reached from here:
 * /app/trade/order/download_bill?signatureString&accessKeyId&encryptDataString&timestamp answers the zip
 * of the CSV bill of the merchant and day asked (two header lines, then
 * transactionId,outTradeNo,PAY,fee in yuan). The request must carry the known accessKeyId, data that
 * decrypts with its AES key (AES/ECB/PKCS5Padding, hex) and the MD5 of that data; the two keys are
 * the values of app.hz.accesskey and app.hz.key in application.yml. The App's payments are kept in
 * memory: a test adds one with POST /app/_control/pay?merchantNo=&billDate=yyyyMMdd&outTradeNo=&fee=.
 * After POST /app/_control/down?merchantNo=&billDate=yyyyMMdd the download of that bill answers 503.
 */
package stubs.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class AppBillHost {

    static final String ACCESS_KEY = "app-stand-in-access-key";
    static final String AES_KEY = "AppStandInAesKey";

    private static final Map<String, List<String>> BILLS = new ConcurrentHashMap<>();
    private static final Set<String> DOWN = ConcurrentHashMap.newKeySet();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

    public static void register(HttpServer server) {
        server.createContext("/app/trade/order/download_bill", AppBillHost::download);
        server.createContext("/app/_control/pay", AppBillHost::pay);
        server.createContext("/app/_control/down", AppBillHost::down);
    }

    private static void download(HttpExchange e) throws IOException {
        Map<String, String> q = StandInHosts.form(e.getRequestURI().getRawQuery());
        String data;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            data = new String(cipher.doFinal(Hex.decodeHex(q.getOrDefault("encryptDataString", ""))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            data = null;
        }
        if (!ACCESS_KEY.equals(q.get("accessKeyId")) || data == null || !DigestUtils.md5Hex(data).equalsIgnoreCase(q.get("signatureString"))) {
            StandInHosts.reply(e, 401, "text/plain", "bad accessKeyId, data or signature".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> asked = StandInHosts.form(data);
        String billDate = asked.get("billDate");
        if (DOWN.contains(asked.get("merchantNo") + "/" + billDate)) {
            StandInHosts.reply(e, 503, "text/plain", "bill not available".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder csv = new StringBuilder("星河停车APP交易明细," + asked.get("merchantNo") + "," + billDate + "\n")
                .append("交易流水号,商户订单号,交易类型,交易金额(元)\n");
        BILLS.getOrDefault(asked.get("merchantNo") + "/" + billDate, List.of()).forEach(row -> csv.append(row).append('\n'));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(billDate + ".csv"));
            out.write(csv.toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        StandInHosts.reply(e, 200, "application/zip", zip.toByteArray());
    }

    private static void pay(HttpExchange e) throws IOException {
        Map<String, String> q = StandInHosts.form(e.getRequestURI().getRawQuery());
        String row = "HZ" + SEQ.incrementAndGet() + "," + q.get("outTradeNo") + ",PAY," + q.get("fee");
        BILLS.computeIfAbsent(q.get("merchantNo") + "/" + q.get("billDate"), k -> new CopyOnWriteArrayList<>()).add(row);
        StandInHosts.reply(e, "text/plain", row);
    }

    private static void down(HttpExchange e) throws IOException {
        Map<String, String> q = StandInHosts.form(e.getRequestURI().getRawQuery());
        DOWN.add(q.get("merchantNo") + "/" + q.get("billDate"));
        StandInHosts.reply(e, "text/plain", "down");
    }
}
