/*
 * Keeps per-merchant Abc SDK parameters in a static map built from the park_abc merchants at
 * startup. When an unknown merchant id is requested, the map is reloaded from the database. The
 * bank certificate file is loaded once, before the map is built.
 */
package com.ellerix.paycenter.config;

import com.abc.pay.client.TrustPayCert;
import com.ellerix.paycenter.dao.ParkAbcDao;
import com.ellerix.paycenter.domain.ParkAbc;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 农行支付平台的商户参数: 每个商户号 (park_abc) 一份, 农行 SDK 发送请求时使用 (extendPostRequest);
 * 农行的证书用于验证支付结果通知
 */
@Component
public class AbcParaWebMapConfig {

    /**
     * Shared by every caller through the static get. Each entry holds two keys, MerchantID and
     * TrustPayServerURL, with the same server URL for all merchants.
     */
    private static final Map<String, Map<String, String>> PARAS = new ConcurrentHashMap<>();

    private static AbcParaWebMapConfig instance;

    @Autowired
    private ParkAbcDao parkAbcDao;

    @Value("${paycenter.abc.trust-pay-url}")
    private String trustPayUrl;

    @Value("${paycenter.abc.trust-pay-cert-file}")
    private String trustPayCertFile;

    @PostConstruct
    public void init() throws Exception {
        TrustPayCert.load(trustPayCertFile);
        // The static get reaches the DAO through this instance, so get works only after init has
        // run.
        instance = this;
        load();
    }

    private synchronized void load() {
        // Each reload puts every merchant again and replaces existing entries. If two rows share a
        // merchant id, the later row wins. Rows deleted from the table remain in the map.
        for (ParkAbc parkAbc : parkAbcDao.selectAllMerchant()) {
            Map<String, String> para = new HashMap<>();
            para.put("MerchantID", parkAbc.getMerchantId());
            para.put("TrustPayServerURL", trustPayUrl);
            PARAS.put(parkAbc.getMerchantId(), para);
        }
    }

    /**
     * 商户号的参数; 启动后新加的商户在第一次使用时加载
     */
    public static Map<String, String> get(String merchantId) {
        // If the merchant is still absent after a full reload, get returns null.
        if (!PARAS.containsKey(merchantId)) {
            instance.load();
        }
        return PARAS.get(merchantId);
    }
}
