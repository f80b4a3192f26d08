/*
 * Builds an Alipay parking-payment config by merging the default platform Alipay application (app
 * id, keys, partner, sign type) with one park's Alipay settings, found by park code or by Alipay
 * parking id. The result is null when either record is missing.
 */
package com.ellerix.paycenter.service.utils;

import com.ellerix.paycenter.dao.ZfbPayDao;
import com.ellerix.paycenter.dao.ZfbPayParkDao;
import com.ellerix.paycenter.domain.ZfbPay;
import com.ellerix.paycenter.domain.ZfbPayPark;
import com.ellerix.paycenter.domain.aliparking.ZfbPayParkConfig;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 支付宝停车缴费配置: 车场的配置加上平台(服务商)应用; 车场未开通时为null
 */
@Component
public class TranslateConfigUtils {

    @Autowired
    private ZfbPayParkDao zfbPayParkDao;
    @Autowired
    private ZfbPayDao zfbPayDao;

    public ZfbPayParkConfig getByParkCode(String parkCode) {
        return translate(zfbPayParkDao.selectByParkCode(parkCode));
    }

    /**
     * @param alipayParkingId 支付宝的车场id
     */
    public ZfbPayParkConfig getByParkingId(String alipayParkingId) {
        return translate(zfbPayParkDao.selectByAliPark(alipayParkingId));
    }

    private ZfbPayParkConfig translate(ZfbPayPark zfbPayPark) {
        // The default platform record is loaded before the park row is checked, so this query runs
        // even when the park lookup found nothing.
        ZfbPay zfbPay = zfbPayDao.selectDefaultZfbPay();
        // A park with no Alipay row, or no default platform app, yields null. Callers must check
        // for it.
        if (Objects.isNull(zfbPayPark) || Objects.isNull(zfbPay)) {
            return null;
        }
        ZfbPayParkConfig config = new ZfbPayParkConfig();
        // Signing credentials come from the shared platform application, so every park uses the
        // same keys.
        config.setAppId(zfbPay.getAppId());
        config.setPrivateKey(zfbPay.getPrivateKey());
        config.setAliPublicKey(zfbPay.getAliPublicKey());
        config.setPartnerId(zfbPay.getPartnerId());
        config.setSignType(zfbPay.getSignType());
        // Park-specific identifiers come from the park row.
        config.setParkCode(zfbPayPark.getParkCode());
        config.setZfbAccount(zfbPayPark.getZfbAccount());
        config.setAliParkId(zfbPayPark.getAliParkId());
        config.setSidePartnerId(zfbPayPark.getSidePartnerId());
        config.setBizType(zfbPayPark.getBizType());
        return config;
    }
}
