/*
 * Resolves a park's WeChat merchant config. A normal merchant is returned unchanged, while a
 * special merchant has its app, key, merchant, certificate and notify settings filled from the
 * parent record found by parentId.
 */
package com.ellerix.paycenter.service.impl;

import com.ellerix.paycenter.dao.ParkWeixinDao;
import com.ellerix.paycenter.domain.ParkWeixin;
import com.ellerix.paycenter.enumeration.MchSignType;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 车场微信商户配置
 */
@Service
public class ParkWeixinServiceImpl {

    @Autowired
    private ParkWeixinDao parkWeixinDao;



   // 根据商户类型获取最上等商户的信息
    public ParkWeixin custByMchType(ParkWeixin parkWeixin){
        // 判断车厂的商户类型
        if(parkWeixin.getSignType()== MchSignType.普通商户.getType()){
            return parkWeixin;
        }
        if(parkWeixin.getSignType()==MchSignType.特约商户.getType()){
            // 根据父商户类型 找到对应的普通商户配置
            ParkWeixin params = new ParkWeixin();
            params.setId(parkWeixin.getParentId());
            // The parent is loaded by parentId. If it is missing, the special merchant is returned
            // with its own fields unchanged.
            params = parkWeixinDao.selectById(params);
            // 将普通商户的关键配置填充到特约商户车厂
            if(Objects.nonNull(params)){
                // The argument is modified in place, and only these seven fields are copied from
                // the parent.
                parkWeixin.setAppId(params.getAppId());
                parkWeixin.setApiKey(params.getApiKey());
                parkWeixin.setMchId(params.getMchId());
                parkWeixin.setAppSecret(params.getAppSecret());
                parkWeixin.setRefundNotifyUrl(params.getRefundNotifyUrl());
                parkWeixin.setNotifyUrl(params.getNotifyUrl());
                parkWeixin.setCertPath(params.getCertPath());
            }
        }
        // Any other sign type is also returned as passed in.
        return parkWeixin;
    }
}
