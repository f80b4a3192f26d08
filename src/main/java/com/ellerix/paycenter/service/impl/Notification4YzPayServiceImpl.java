/*
 * Handles the Yz channel's asynchronous payment notifications. doNotification loads the park's Yz
 * config and parses the JSON body. It verifies the RSA signature with a public key read from the
 * configured file. When the trade status is SUCCESS, it marks the matching AccountRecord paid and
 * adds a rebate entry through addReturnAccount. It then forwards the result to the on-street park
 * endpoint via PayCenterClient when pid is "rmps", or to INotifyService otherwise. Everything runs
 * in one transaction rolled back on any exception, and the returned SUCCESS or FAIL string is the
 * reply to the channel.
 */
package com.ellerix.paycenter.service.impl;

import cn.hutool.core.io.file.FileReader;

import com.alipay.api.internal.util.AlipaySignature;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.LogWarnTypeEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.client.PayCenterClient;
import com.ellerix.paycenter.config.YzConfig;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.dao.ParkConfigDao;
import com.ellerix.paycenter.dao.ParkYzDao;
import com.ellerix.paycenter.dao.ReturnAccountDao;
import com.ellerix.paycenter.dao.ThirdInfoDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.ParkConfig;
import com.ellerix.paycenter.domain.ParkYz;
import com.ellerix.paycenter.domain.ReturnAccount;
import com.ellerix.paycenter.domain.ThirdInfo;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.enumeration.PayCenterTradeStatus;
import com.ellerix.paycenter.enumeration.SelectTradeType;
import com.ellerix.paycenter.service.INotificationService;
import com.ellerix.paycenter.tool.AmountUtils;
import com.ellerix.paycenter.tool.SignatureHelper;
import com.ellerix.web.api.INotifyService;
import com.ellerix.web.api.request.Notification4PayRequest;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 云纵支付
 */
@Service
public class Notification4YzPayServiceImpl implements INotificationService {

    private static final Logger log = LoggerFactory.getLogger(Notification4YzPayServiceImpl.class);
    private static final Logger logger = LoggerFactory.getLogger(Notification4YzPayServiceImpl.class);

    /**
     * Used both as the reply string and as the biz_content trade_status value that marks a
     * completed trade.
     */
    private static final String SUCCESS = "SUCCESS";
    private static final String ERROR = "FAIL";

    @Autowired
    private AccountRecordDao accountRecordDao;
    @Autowired
    private PayCenterClient payCenterClient;
    @Autowired
    private ParkYzDao parkYzDao;
    @Autowired
    private ThirdInfoDao thirdInfoDao;
    @Autowired
    private INotifyService notifyService;
    @Autowired
    private ParkService parkService;
    @Autowired
    private ParkConfigDao parkConfigDao;
    @Autowired
    private ReturnAccountDao returnAccountDao;
    @Autowired
    private YzConfig yzConfig;

    /**
     * A pid equal to this routes the notification to the park's own notify URL instead of
     * INotifyService.
     */
    private static String RMPS_PID = "rmps";


    /**
     * Returns SUCCESS only when the record was updated and the downstream notify succeeded, or
     * when the trade is a scan-type trade. Every other path returns FAIL, including bad
     * signatures, unknown parks, non-SUCCESS statuses and missing records.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String doNotification(String context , String pid, String parkCode) throws Exception {
        logger.info("【云纵异步通知】>>>> 通知参数：{}，车厂编号：{}", context ,parkCode);

        // An unknown park code is rejected before any parsing; parkYz later supplies the park id
        // for the rebate and the notify URL for the rmps path.
        ParkYz parkYz = parkYzDao.selectByParkCode(parkCode);
        if (Objects.isNull(parkYz)) {
            return ERROR;
        }
         // 订单信息
        Map<String, String> params = JsonTools.toBean(context, Map.class);
        //分离出携带的签名、签名算法、非参与验签字段以外，其他字段构成待验签的报文
        String sign = params.get("sign");
        // The key file is read on every notification, so replacing it takes effect without a
        // restart.
        String publicKey = SignatureHelper.pemBody(new FileReader(yzConfig.getPublicKeyPath()).readString());
        // getSignCheckContentV1 drops sign and sign_type and joins the remaining params in sorted
        // key order. A failed check returns before any record is touched.
        if (!AlipaySignature.rsaCheck(AlipaySignature.getSignCheckContentV1(params), sign, publicKey, YzConfig.charset, YzConfig.signType)) {
            return ERROR;
        }
        // biz_content arrives as a JSON string nested inside the outer map, so it is parsed a
        // second time.
        Map<String,String> bizParams = JsonTools.toBean(params.get("biz_content"),Map.class);

        // 交易完成 返回主域
        if (SUCCESS.equals(bizParams.get("trade_status"))) {
            String outTradeNo = bizParams.get("out_trade_no");
            // The record is first matched by out_trade_no. If that fails, the attach value is
            // matched against this park's tradeNo, which is why outTradeNo is written back onto
            // the record below.
            AccountRecord accountRecord = accountRecordDao.selectByOutTradeNo(outTradeNo);
            if(Objects.isNull(accountRecord)){
                accountRecord = accountRecordDao.selectByParkCodeAndTradeNo(parkCode, bizParams.get("attach"));
            }

            // If neither lookup finds a record, control falls through to the FAIL at the end.
            if (Objects.nonNull(accountRecord)) {
                // 云纵反扫不进行异步通知、停车场主动查询
                if (SelectTradeType.YZ_SCAN.getCode().equals(accountRecord.getTradeType())){
                    logger.info("云纵反扫不进行异步通知:tradeNo:{}",accountRecord.getTradeNo());
                    return SUCCESS;
                }

                accountRecord.setStatus(PayCenterTradeStatus.SUCCESS.getCode());
                // The pay time is the server's current time, not a time taken from the
                // notification.
                accountRecord.setPayTime(new Date());
                accountRecord.setOutTradeNo(outTradeNo);
                accountRecord.setCenterSeqId(bizParams.get("channel_trade_no"));
                accountRecord.setOpenId(bizParams.get("open_id"));
                logger.info("【云纵异步通知】>>>> 交易流水状态更改,[车场号:{}][流水号:{}][状态:{}]",new Object[]{parkCode,accountRecord.getTradeNo(),accountRecord.getStatus()});

                // The update runs before the ThirdInfo check, so a missing ThirdInfo still commits
                // the paid status while replying FAIL, since returning does not trigger rollback.
                accountRecordDao.update(accountRecord);

                // 通知主域
               ThirdInfo thirdInfo = thirdInfoDao.selectByPid(pid);
                if(Objects.isNull(thirdInfo)){

                    logger.info("【云纵异步通知】>>>> 未配置车场与第三方信息的关联信息");
                    return ERROR;
                }

                // 返利明细 添加
                addReturnAccount(accountRecord,parkYz);

                // Both branches fill price, status, tradeNo and extraInfo identically; only the
                // rmps branch adds parkId.
                Notification4PayRequest notification4payRequest = new Notification4PayRequest();

                // 如果是路内的pid
                if (RMPS_PID.equals(pid)){
                    // If the park lookup fails, the request is still sent, just without parkId.
                    ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
                    if(ResultTools.isSuccess(byParkCode)){
                        notification4payRequest.setParkId(byParkCode.getData().getId().intValue());
                    }
                    // Income is sent as its raw value via toString, whereas addReturnAccount
                    // passes it through AmountUtils.changeF2Y.
                    notification4payRequest.setPrice(accountRecord.getIncome().toString());
                    notification4payRequest.setTradeStatus(PayCenterTradeStatus.SUCCESS.getCode());
                    notification4payRequest.setTradeNo(accountRecord.getTradeNo());
                    notification4payRequest.setExtraInfo(accountRecord.getCenterInfo());

                    PayCenterBaseRequest baseRequest = new PayCenterBaseRequest();
                    baseRequest.setBizContent(notification4payRequest);
                    // The request is posted to the notify URL from the park's Yz config along with
                    // the pid's ThirdInfo, and the raw response string decides the reply.
                    String response = payCenterClient.sendPark(baseRequest, thirdInfo, parkYz.getNotifyUrl());
                    log.info("【云纵异步通知】>>>>路内SAAS返回参数:{}", response);
                    boolean success = ResultTools.isSuccess(response);
                    if (!success) {
                        log.warn("<监控埋点> alarmType:{},keyword1:{},keyword2:{}", LogWarnTypeEnum.支付通知处理失败.name()+"-云纵", baseRequest, response);
                    }
                    return success ? SUCCESS : ERROR;
                }

                notification4payRequest.setPrice(accountRecord.getIncome().toString());
                notification4payRequest.setTradeStatus(PayCenterTradeStatus.SUCCESS.getCode());
                notification4payRequest.setTradeNo(accountRecord.getTradeNo());
                notification4payRequest.setExtraInfo(accountRecord.getCenterInfo());
                // A non-success response is logged as a monitoring warning and turned into a FAIL
                // reply; the record stays marked paid.
                ObjectResponse response = notifyService.payNotify(notification4payRequest);
                logger.info("【云纵异步通知】>>>> H5返回参数:{}", response);

                if (!ResultTools.isSuccess(response)) {
                    log.warn("<监控埋点> alarmType:{},keyword1:{},keyword2:{}", LogWarnTypeEnum.支付通知处理失败.name()+"-云纵", notification4payRequest, response);
                }
                return ResultTools.isSuccess(response) ? SUCCESS : ERROR;
             }
        }

        // Reached when trade_status is not SUCCESS or no account record was found.
        return ERROR;
    }

    /**
     * 添加返利信息
     * @param accountRecord
     * @param parkYz
     */
    private void addReturnAccount(AccountRecord accountRecord, ParkYz parkYz) {
        // The whole body is wrapped so that any rebate failure is only logged: it neither rolls
        // back the paid record nor changes the notification reply.
        try {
            // Uses the park-specific rebate config when present, else the default config; a null
            // default fails inside the try and is logged.
            ParkConfig parkConfig = parkConfigDao.selectByParkId(parkYz.getParkId());
            if(Objects.isNull(parkConfig)){
                parkConfig = parkConfigDao.selectDefaultConfig();
                logger.info("获取默认返利明细",parkConfig);
            }
            // At most one rebate row is inserted per tradeNo, so repeated notifications do not
            // duplicate it.
            ReturnAccount returnAccount = returnAccountDao.selectByTradeNo(accountRecord.getTradeNo());
            if (Objects.isNull(returnAccount)) {
                logger.info("添加返利交易明细 tradeNO{}", accountRecord.getTradeNo());
                returnAccount = new ReturnAccount();
                BigDecimal paidPrice = new BigDecimal(AmountUtils.changeF2Y(accountRecord.getIncome()));
                returnAccount.setPaidPrice(paidPrice);
                String returnYz = parkConfig.getReturnYz();
                // returnYz is a percentage string divided by 100. Building the ratio from
                // String.valueOf keeps the float's short decimal form. For example, "0.38" gives
                // 0.0038, and a paidPrice of 15 yields a returnPrice of 0.0570, left unrounded.
                Float aFloat = Float.valueOf(returnYz);
                aFloat = aFloat / 100;
                BigDecimal ratio = new BigDecimal(String.valueOf(aFloat));
                returnAccount.setReturnPrice(paidPrice.multiply(ratio));
                returnAccount.setPaycenterAisle(5);
                returnAccount.setParkId(parkYz.getParkId());
                returnAccount.setTradeNo(accountRecord.getTradeNo());
                returnAccountDao.insert(returnAccount);
            }
        }catch (Exception e){
            e.printStackTrace();
            log.error("[云纵支付通知]添加返利相关的记录信息异常",e);
        }
    }


    /**
     * Standalone run of the rebate arithmetic. Unlike addReturnAccount, it builds the BigDecimal
     * directly from the float and rounds the product to two places with HALF_UP.
     */
    public static void main(String[] args) {
        Float aFloat = Float.valueOf("0.38");
        aFloat = aFloat / 100;
        BigDecimal b = new BigDecimal(aFloat);

        BigDecimal paidPrice = new BigDecimal(AmountUtils.changeF2Y(1500));

            BigDecimal bigDecimal = paidPrice.multiply(b).setScale(2, BigDecimal.ROUND_HALF_UP);
        System.out.println(bigDecimal);

    }


}
