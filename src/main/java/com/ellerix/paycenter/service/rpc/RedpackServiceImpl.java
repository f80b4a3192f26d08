/*
 * Queries WeChat Pay for the status of each unfinished red packet and saves the returned status.
 * For every packet it picks a WeChat configuration, passes it through
 * parkWeixinService.custByMchType, builds a WeChat Pay client from it and queries by the packet's
 * out trade number. Packets with no configuration, or whose query throws WxPayException, are
 * logged and left unchanged for a later run. The next packet is still processed after such a skip.
 */
package com.ellerix.paycenter.service.rpc;

import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.api.IRedpackService;
import com.ellerix.paycenter.dao.ParkWeixinDao;
import com.ellerix.paycenter.dao.RedpackDao;
import com.ellerix.paycenter.domain.ParkWeixin;
import com.ellerix.paycenter.domain.Redpack;
import com.ellerix.paycenter.service.impl.ParkWeixinServiceImpl;
import com.ellerix.paycenter.service.impl.PayCenter4WxServiceImpl;
import com.github.binarywang.wxpay.bean.result.WxPayRedpackQueryResult;
import com.github.binarywang.wxpay.exception.WxPayException;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 微信红包
 */
@Service("redpackService")
public class RedpackServiceImpl implements IRedpackService {

    private static final Logger log = LoggerFactory.getLogger(RedpackServiceImpl.class);

    @Autowired
    private RedpackDao redpackDao;

    @Autowired
    private ParkWeixinDao parkWeixinDao;

    @Autowired
    private ParkWeixinServiceImpl parkWeixinService;

    @Autowired
    private PayCenter4WxServiceImpl payCenter4WxService;

    /**
     * 向微信查询未完成红包的状态并保存; 查询失败的红包留待下次
     */
    @Override
    public ObjectResponse batchUpdateRedpackStaus() {
        List<Redpack> redpacks = redpackDao.selectNoFinish();
        // Each packet is handled on its own, so one failure does not stop the batch.
        for (Redpack redpack : redpacks) {
            // 2使用平台配置,其余使用车场配置
            ParkWeixin parkWeixin = Objects.equals(redpack.getRedpackModel(), 2)
                    ? parkWeixinDao.getPlatformWxConfig() : parkWeixinDao.selectByParkCode(redpack.getParkCode());
            if (Objects.isNull(parkWeixin)) {
                log.info("<红包状态查询> 未获取到微信配置, 车场编号:{}, 红包:{}", redpack.getParkCode(), redpack.getOutTradeNo());
                continue;
            }
            // The adjusted config is what the client below is built from.
            parkWeixin = parkWeixinService.custByMchType(parkWeixin);
            try {
                WxPayRedpackQueryResult result = payCenter4WxService.getWxPayService(parkWeixin, true)
                        .getRedpackService().queryRedpack(redpack.getOutTradeNo());
                // The status string from WeChat is stored unchanged.
                redpackDao.updateStatus(redpack.getId(), result.getStatus());
            } catch (WxPayException e) {
                log.error("<红包状态查询失败> 红包:{}, {}", redpack.getOutTradeNo(), e.getMessage());
            }
        }
        // Returned whenever the loop finishes, even when some packets were skipped.
        return ResultTools.success();
    }
}
