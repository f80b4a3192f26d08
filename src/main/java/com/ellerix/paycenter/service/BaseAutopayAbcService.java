/*
 * Signs and posts ABC autopay messages: the request becomes JSON, the JSON is signed with the
 * private key from the park's PKCS#12 file, and the body sent is the hex signature, an equals sign
 * and that JSON. Subclasses call sendHttp with the park's certificate settings. File, network and
 * key errors surface as UncheckedIOException or IllegalStateException rather than checked
 * exceptions.
 */
package com.ellerix.paycenter.service;

import cn.hutool.core.util.HexUtil;
import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.paycenter.domain.ParkAbcnose;
import com.ellerix.paycenter.tool.OkHttpUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * 农行无感支付: 报文用车场的 PKCS#12 证书签名, 以 "签名=报文" 发送
 */
public abstract class BaseAutopayAbcService {

    /**
     * 签名并发送, 返回农行的应答 ("签名=报文")
     */
    protected String sendHttp(String url, Object request, ParkAbcnose parkAbcnose) {
        String json = DataChangeTools.bean2gson(request);
        String sign = read_pfx_and_sha1withrsa(json, parkAbcnose);
        try {
            // Sends the exact string that was signed; serializing the request a second time here
            // could change the bytes the peer checks.
            return OkHttpUtil.getInstance().postJson(url, sign + "=" + json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 车场证书 (pfxPath, 密码 pfxPWD) 的私钥对报文做 SHA1withRSA 签名, 十六进制
     */
    protected String read_pfx_and_sha1withrsa(String content, ParkAbcnose parkAbcnose) {
        // The keystore is read from disk on every call and closed by try-with-resources.
        try (InputStream in = new FileInputStream(parkAbcnose.getPfxPath())) {
            char[] password = parkAbcnose.getPfxPWD().toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            Signature signature = Signature.getInstance("SHA1withRSA");
            // Uses the key under the first alias only, with the store password as the key
            // password.
            signature.initSign((PrivateKey) keyStore.getKey(keyStore.aliases().nextElement(), password));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            // A 2048-bit key gives a 256-byte signature, so 512 hex characters.
            return HexUtil.encodeHexStr(signature.sign());
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("农行无感支付签名失败: " + parkAbcnose.getPfxPath(), e);
        }
    }
}
