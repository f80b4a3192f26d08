/**
 * Stand-in for the CCB (建设银行) SDK's RSASig, which cannot be had: checks the SIGN that the bank
 * appends to its notice (hex of SHA256withRSA over the query string before "&SIGN=") with the bank's
 * public key (Base64 of the X.509 key, as park_ccb.pub_key keeps it).
 */
package CCBSign;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class RSASig {

    private String publicKey;

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public boolean verifySigature(String sign, String src) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(src.getBytes(StandardCharsets.UTF_8));
            byte[] bytes = new byte[sign.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(sign.substring(2 * i, 2 * i + 2), 16);
            }
            return signature.verify(bytes);
        } catch (Exception e) {
            return false;
        }
    }
}
