/*
 * Writes a park's ParkWeixin sub-merchant record and forwards Yz onboarding calls to
 * PayCenter4YzServiceImpl. autoConfig4Wx and getLink4Yz both resolve parkId through ParkService
 * first, then key their DAO lookups on the returned park code. createPark4Yz and queryYzStatus
 * pass parkId straight through. In autoConfig4Wx the platform ParkWeixin config supplies the
 * parentId copied into the record written for the park.
 */
package com.ellerix.paycenter.service.rpc;

import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.api.IAutoConfigService;
import com.ellerix.paycenter.dao.ParkWeixinDao;
import com.ellerix.paycenter.dao.ParkYzDao;
import com.ellerix.paycenter.domain.ParkWeixin;
import com.ellerix.paycenter.domain.ParkYz;
import com.ellerix.paycenter.enumeration.MchSignType;
import com.ellerix.paycenter.service.impl.PayCenter4YzServiceImpl;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("autoConfigService")
public class AutoConfigServiceImpl implements IAutoConfigService {

    private static final Logger log = LoggerFactory.getLogger(AutoConfigServiceImpl.class);

    @Autowired
    private ParkWeixinDao parkWeixinDao;

    @Autowired
    private ParkService parkService;

    @Autowired
    private PayCenter4YzServiceImpl yzPayCenterService;

    @Autowired
    private ParkYzDao parkYzDao;

    /**
     * 使用平台商户配置，自动将特约商户配置写入库
     */
    @Override
    public ObjectResponse autoConfig4Wx(String subMchId, Integer parkId) {
        // Only the park code is used from the lookup; as in getLink4Yz, a failed lookup is the answer.
        ObjectResponse<Park> byParkId = parkService.findByParkId(parkId.longValue());
        if (!ResultTools.isSuccess(byParkId)) {
            return byParkId;
        }
        Park park = byParkId.getData();

        ParkWeixin parkWeixin = parkWeixinDao.selectAllByParkCode(park.getParkCode());
        // Read up front for both branches, because its parentId is copied onto the park's record
        // whether that record is updated or newly inserted.
        ParkWeixin platformWxConfig = parkWeixinDao.getPlatformWxConfig();

        if (Objects.nonNull(parkWeixin)) {
            // 当有配置时，如果是特约商户，可以进行修改。否则不改变
            if (parkWeixin.getSignType().equals(MchSignType.特约商户.getType())) {
                // Only subMchId and parentId change here. An existing record with any other sign
                // type is left untouched, and the call still reports success.
                parkWeixin.setSubMchId(subMchId);
                parkWeixin.setParentId(platformWxConfig.getParentId());
                parkWeixinDao.update(parkWeixin);
                log.info("<自动更新微信直连配置>,parkCode{},subMchId{}", park.getParkCode(), subMchId);
            }
        } else {
            // A new record always gets the 特约商户 sign type, so a later call for the same park takes
            // the update branch above instead of inserting a second row.
            parkWeixin = new ParkWeixin();
            parkWeixin.setParentId(platformWxConfig.getParentId());
            parkWeixin.setParkId(parkId);
            parkWeixin.setParkCode(park.getParkCode());
            parkWeixin.setSubMchId(subMchId);
            parkWeixin.setSignType(MchSignType.特约商户.getType());
            parkWeixinDao.insert(parkWeixin);
            log.info("<自动添加微信直连配置>,parkCode{},subMchId{}", park.getParkCode(), subMchId);
        }
        return ResultTools.success();
    }

    @Override
    public ObjectResponse createPark4Yz(Integer parkId, Map<String, Object> params) {
        return yzPayCenterService.createPark(parkId, params);
    }

    @Override
    public ObjectResponse getLink4Yz(Integer parkId) {
        ObjectResponse<Park> parkResponse = parkService.findByParkId(parkId.longValue());
        if (!ResultTools.isSuccess(parkResponse)) {
            return parkResponse;
        }
        Park park = parkResponse.getData();
        ParkYz parkYz = parkYzDao.selectAllByParkCode(park.getParkCode());
        // With no stored ParkYz for the park code, the call returns 404 without reaching the Yz
        // service. Otherwise the stored record's mchId is what getRedirectUrl receives.
        if (Objects.isNull(parkYz)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404);
        }
        return yzPayCenterService.getRedirectUrl(parkYz.getMchId());
    }

    @Override
    public ObjectResponse<Map<String, String>> queryYzStatus(Integer parkId) {
        // Unlike getLink4Yz, no park lookup or ParkYz check happens here; the parkId goes to
        // getResult unchanged.
        return yzPayCenterService.getResult(parkId);
    }

}
