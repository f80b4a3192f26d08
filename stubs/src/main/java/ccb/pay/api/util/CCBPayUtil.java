/**
 * Stand-in for the CCB (建设银行) merchant SDK's CCBPayUtil, which cannot be had: makeCCBParam turns the
 * plain request fields ("KEY=value&...") into the ccbParam the bank reads, encrypted with the bank's
 * public key that the merchant holds (Base64 of the X.509 key, as park_ccb/park_ccbnose.pub_key keep
 * it): RSA/PKCS#1 in blocks, Base64.
 */
package ccb.pay.api.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class CCBPayUtil {

    public String makeCCBParam(String param, String pubKey) throws UnsupportedEncodingException {
        byte[] plain = param.getBytes("UTF-8");
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pubKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int block = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < plain.length; i += block) {
                out.writeBytes(cipher.doFinal(plain, i, Math.min(block, plain.length - i)));
            }
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("建行公钥无效", e);
        }
    }
}
