/**
 * Stand-in for the roadside parking system's receiver of Alipay no-sense auto-pay results (the
 * setting paycenter.ali.auto-pay-success), which cannot be reached from here.
 * {@code POST /rmps/zfb/autoPay}: the body is base64 of the JSON result RSA-encrypted (PKCS#1, in
 * blocks) with the public key lib/r/public.key; it decrypts it with the private half
 * (stubs/keys/rmps_private.key) and checks the headers Access-Code (the caller's access code) and
 * Access-Signature = md5(md5(body) + "&" + access code + "&" + access key), with the access code and
 * key that the paycenter's Notification4ZfbParkingServiceImpl carries. It keeps the results and
 * answers {"code":200}; a wrong code or signature gets code 401.
 * {@code GET /rmps/_control/zfbAutoPay} lists the results received (decrypted), oldest first.
 */
package stubs.hosts;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

import org.apache.commons.codec.digest.DigestUtils;

public class RmpsAutoPayHost {

    private static final String ACCESS_CODE = "YOUR_ACCESS_CODE";
    private static final String ACCESS_KEY = "YOUR_ACCESS_KEY";

    private static final List<JSONObject> RECEIVED = new CopyOnWriteArrayList<>();

    public static void register(HttpServer server) {
        server.createContext("/rmps/zfb/autoPay", RmpsAutoPayHost::autoPay);
        server.createContext("/rmps/_control/zfbAutoPay", ex -> StandInHosts.reply(ex, "application/json", JSON.toJSONString(RECEIVED)));
    }

    private static void autoPay(HttpExchange exchange) throws IOException {
        String body = StandInHosts.body(exchange);
        String sign = DigestUtils.md5Hex(DigestUtils.md5Hex(body) + "&" + ACCESS_CODE + "&" + ACCESS_KEY);
        if (!ACCESS_CODE.equals(exchange.getRequestHeaders().getFirst("Access-Code"))
                || !sign.equals(exchange.getRequestHeaders().getFirst("Access-Signature"))) {
            StandInHosts.reply(exchange, "application/json", "{\"code\":401,\"msg\":\"签名错误\"}");
            return;
        }
        try {
            RECEIVED.add(JSON.parseObject(new String(decrypt(Base64.getDecoder().decode(body)), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            StandInHosts.reply(exchange, "application/json", "{\"code\":400,\"msg\":\"解密失败\"}");
            return;
        }
        StandInHosts.reply(exchange, "application/json", "{\"code\":200,\"msg\":\"成功\"}");
    }

    private static byte[] decrypt(byte[] data) throws Exception {
        RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(AliHost.key("rmps_private.key"))));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        int block = key.getModulus().bitLength() / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }
}
