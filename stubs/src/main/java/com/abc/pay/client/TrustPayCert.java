/**
 * Stand-in for the ABC (农行) TrustPay payment SDK, which cannot be had: the bank's certificate, read
 * from a file (a setting), with which the SDK checks the bank's signed result notices (SHA1withRSA).
 */
package com.abc.pay.client;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Base64;

public class TrustPayCert {

    private static volatile PublicKey publicKey;

    /** Reads the bank's X.509 certificate (PEM or DER). */
    public static void load(String certFile) throws IOException, GeneralSecurityException {
        try (InputStream in = new FileInputStream(certFile)) {
            publicKey = CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
        }
    }

    /** Whether the Base64 signature is the bank's over the message. */
    public static boolean verify(String message, String signature) throws GeneralSecurityException {
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(publicKey);
        verifier.update(message.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.getDecoder().decode(signature));
    }
}
