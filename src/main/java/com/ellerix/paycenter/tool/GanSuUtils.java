/*
 * Converts between beans and pipe-separated name=value text, and signs and verifies that text. It
 * also wraps beans as XML and pulls the Plain element out of response XML. Reflection over
 * fields(), with superclass fields first, drives parsePlain, beanToMap, formatPlain and beanToXml.
 * Because of this, field order and names decide the text that is signed.
 */
package com.ellerix.paycenter.tool;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 甘肃银行无感支付（金善捷）报文工具.
 * 明文 Plain: 字段名=值, 以 | 分隔 (父类字段在前, 空值不发); 签名: SHA256withRSA, Base64,
 * 车场私钥为 PKCS#12, 银行公钥为 X.509 证书.
 */
public class GanSuUtils {

    private static final String SIGN_ALGORITHM = "SHA256withRSA";

    /** 明文转为对象, 按字段名赋值 */
    public static <T> T parsePlain(String plain, Class<T> clazz) {
        // A null plain text gives null. An empty string gives a bean whose fields are all unset.
        if (plain == null) {
            return null;
        }
        try {
            // The target class needs an accessible no-argument constructor. Reflection failures
            // are rethrown as IllegalArgumentException.
            T bean = clazz.getDeclaredConstructor().newInstance();
            Map<String, Field> fields = new LinkedHashMap<>();
            for (Field field : fields(clazz)) {
                fields.put(field.getName(), field);
            }
            // Splitting on the first '=' keeps any later '=' in the value: "A=1|B=x=y" sets A="1"
            // and B="x=y". Pairs without '=' and unknown names are skipped, and a repeated name
            // keeps its last value.
            for (String pair : plain.split("\\|")) {
                int i = pair.indexOf('=');
                Field field = i < 0 ? null : fields.get(pair.substring(0, i));
                if (field != null && !Modifier.isFinal(field.getModifiers())) {
                    // The value is always a String, so a field of another type makes Field.set
                    // throw IllegalArgumentException.
                    field.set(bean, pair.substring(i + 1));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** 对象转为明文 */
    public static String formatPlain(Object bean) {
        List<String> pairs = new ArrayList<>();
        // The order follows beanToMap: superclass fields first and null fields left out. Values
        // are not escaped.
        beanToMap(bean).forEach((name, value) -> pairs.add(name + "=" + value));
        return String.join("|", pairs);
    }

    /** 用银行公钥 (X.509 证书) 验证明文的签名 */
    public static boolean check(String plain, String signature, InputStream publicKey) throws Exception {
        Signature verifier = Signature.getInstance(SIGN_ALGORITHM);
        // The stream must hold an X.509 certificate, and its public key does the verifying.
        verifier.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(publicKey));
        verifier.update(plain.getBytes(StandardCharsets.UTF_8));
        // A malformed Base64 signature throws IllegalArgumentException rather than returning
        // false.
        return verifier.verify(Base64.getDecoder().decode(signature));
    }

    /** 用车场私钥 (PKCS#12) 对明文签名 */
    public static String signature(String plain, InputStream privateKey, String pwd) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(privateKey, pwd.toCharArray());
        // Only the first alias in the keystore is used. Its key must open with the same password
        // as the store.
        String alias = keyStore.aliases().nextElement();
        Signature signer = Signature.getInstance(SIGN_ALGORITHM);
        signer.initSign((PrivateKey) keyStore.getKey(alias, pwd.toCharArray()));
        signer.update(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    /** 对象转为一个以类名为名的xml元素, 如 &lt;MerTransDetail&gt;&lt;SubMerSeqNo&gt;..&lt;/SubMerSeqNo&gt;&lt;/MerTransDetail&gt; */
    public static String beanToXml(Object bean) {
        Element element = DocumentHelper.createElement(bean.getClass().getSimpleName());
        // Element order matches beanToMap. dom4j escapes the text when asXML serialises it.
        beanToMap(bean).forEach((name, value) -> element.addElement(name).setText(value));
        return element.asXML();
    }

    /** 对象的非空字段, 字段名为键 */
    public static Map<String, String> beanToMap(Object bean) {
        Map<String, String> map = new LinkedHashMap<>();
        try {
            for (Field field : fields(bean.getClass())) {
                Object value = field.get(bean);
                // Null fields are left out, so unset optional fields never appear in the plain
                // text or XML.
                if (value != null) {
                    map.put(field.getName(), String.valueOf(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return map;
    }

    /** 应答报文 &lt;packet&gt;&lt;transName/&gt;&lt;Plain/&gt;&lt;Signature/&gt;&lt;/packet&gt; 中的明文 */
    public static String getPlainFromXml(String xml) {
        int start = xml.indexOf("<Plain>");
        int end = xml.indexOf("</Plain>");
        // The text between the first <Plain> and the first </Plain> is returned without XML
        // unescaping. If either tag is missing, end is -1 or before start, and the result is null.
        return start < 0 || end < start ? null : xml.substring(start + "<Plain>".length(), end);
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Walks up from clazz to just below Object, collecting the instance fields each class
        // declares.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                // Static and compiler-synthetic fields are excluded, so constants never reach the
                // message.
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    // Needed so private fields can be read and written by the methods above.
                    field.setAccessible(true);
                    own.add(field);
                }
            }
            // Each superclass's fields are inserted at the front, so the topmost superclass comes
            // first. Within one class, fields keep the order getDeclaredFields returns.
            fields.addAll(0, own);
        }
        return fields;
    }
}
