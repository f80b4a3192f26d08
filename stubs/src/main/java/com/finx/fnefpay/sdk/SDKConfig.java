/**
 * Stand-in for the Fujian rural commercial bank's payment SDK (com.finx.fnefpay.sdk), which cannot be
 * had: its settings, read from fnefpay_sdk.properties on the classpath (shipped with the main code, in
 * src/main/resources): fnefpay.merInstId (商户机构号), fnefpay.signKey (the MD5 key the
 * requests are signed with) and fnefpay.url (the bank's address). A value may name an environment
 * variable or system property as ${NAME:default} (the address follows STANDIN_PORT, as standin.port does).
 */
package com.finx.fnefpay.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDKConfig {

    public static final String FILE_NAME = "fnefpay_sdk.properties";

    private static final SDKConfig CONFIG = new SDKConfig();

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^:}]+)(?::([^}]*))?}");

    private final Properties properties = new Properties();

    public static SDKConfig getConfig() {
        return CONFIG;
    }

    /** 从classpath读取 fnefpay_sdk.properties */
    public void loadPropertiesFromSrc() {
        try (InputStream in = SDKConfig.class.getClassLoader().getResourceAsStream(FILE_NAME)) {
            if (in == null) {
                throw new IllegalStateException(FILE_NAME + " not found on the classpath");
            }
            properties.clear();
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getMerInstId() {
        return get("fnefpay.merInstId");
    }

    public String getSignKey() {
        return get("fnefpay.signKey");
    }

    public String getUrl() {
        return get("fnefpay.url");
    }

    private String get(String key) {
        if (properties.isEmpty()) {
            loadPropertiesFromSrc();
        }
        Matcher m = PLACEHOLDER.matcher(properties.getProperty(key, ""));
        StringBuffer value = new StringBuffer();
        while (m.find()) {
            String found = System.getProperty(m.group(1), System.getenv(m.group(1)));
            m.appendReplacement(value, Matcher.quoteReplacement(found != null ? found : m.group(2) != null ? m.group(2) : ""));
        }
        return m.appendTail(value).toString();
    }
}
