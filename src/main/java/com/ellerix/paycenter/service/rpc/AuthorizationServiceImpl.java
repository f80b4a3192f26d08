/*
 * Builds OAuth authorization links for WeChat and Alipay per park, exchanges authorization codes
 * for user ids, returns third-party secret keys and CCB public keys, and verifies MD5 signatures
 * on incoming requests. The WeChat and Alipay config lookups first ask the park service for the
 * park's group pay type. They use it to choose the park's own merchant row, or for several types
 * the platform row when the park has none. They return null when the lookup fails or the type
 * matches none of the listed ones. custByMchType then copies the parent merchant's credentials
 * onto a sub-merchant record before its app id or secrets are used. Parks whose pay type is YZ_PAY
 * get a signed cloud-pay open-id link instead, built from YzConfig and a private key file.
 */
package com.ellerix.paycenter.service.rpc;

import cn.hutool.core.io.file.FileReader;

import com.alibaba.fastjson.JSONObject;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.SignTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.constants.PlatformPayType;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.paycenter.api.IAuthorizationService;
import com.ellerix.paycenter.config.YzConfig;
import com.ellerix.paycenter.dao.ParkAlipayDao;
import com.ellerix.paycenter.dao.ParkCcbDao;
import com.ellerix.paycenter.dao.ParkGanSuDao;
import com.ellerix.paycenter.dao.ParkWeixinDao;
import com.ellerix.paycenter.dao.ThirdInfoDao;
import com.ellerix.paycenter.domain.ParkAlipay;
import com.ellerix.paycenter.domain.ParkCcb;
import com.ellerix.paycenter.domain.ParkWeixin;
import com.ellerix.paycenter.domain.ThirdInfo;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.enumeration.MchSignType;
import com.ellerix.paycenter.service.handler.AliCodeHandler;
import com.ellerix.paycenter.service.handler.WeiXinCodeHandler;
import com.ellerix.paycenter.tool.SignatureHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("authorizationService")
public class AuthorizationServiceImpl implements IAuthorizationService {

    private static final Logger log = LoggerFactory.getLogger(AuthorizationServiceImpl.class);

    /**
     * Supplies park-level and platform-level WeChat configs, and parent rows when a sub-merchant
     * is resolved.
     */
    @Autowired
    private ParkWeixinDao parkWeixinDao;
    /**
     * Supplies park-level and platform-level Alipay configs, and parent rows when a sub-merchant
     * is resolved.
     */
    @Autowired
    private ParkAlipayDao parkAlipayDao;
    /**
     * Read by pid both when returning a secret key and when verifying a signature.
     */
    @Autowired
    private ThirdInfoDao thirdInfoDao;
    /**
     * Its selectGroupPayType answer decides which config source and which link style each park
     * gets.
     */
    @Autowired
    private ParkService parkService;
    @Autowired
    private ParkCcbDao parkCcbDao;
    /**
     * Gives getOpenIdUrl its service name and private key file path; the other cloud-pay settings
     * are read as static fields of YzConfig.
     */
    @Autowired
    private YzConfig yzConfig;
    @Autowired
    private ParkGanSuDao parkGanSuDao;

    /**
     * 获取微信授权链接 平台mch
     *
     * @param parkCode
     * @return
     */
    @Override
    public ObjectResponse<String> getAuthLink4Wx(String parkCode) {
        // getWxConfig returns null for a failed pay-type lookup, an unlisted type or a missing
        // row, so all three cases end in code 2006 here.
        ParkWeixin parkWeixin = getWxConfig(parkCode);
        if (Objects.isNull(parkWeixin)) {
            return new ObjectResponse<>("2006", CodeConstants.getName("2006"));
        }
        // A sub-merchant's app id is replaced by its parent's before the link is built; the
        // redirect part of this link is fixed text, not taken from a parameter.
        parkWeixin = custByMchType(parkWeixin);
        String authorUrl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid="
                + parkWeixin.getAppId() + "&redirect_uri=#####&response_type=code&scope=snsapi_base&state=STATE&connect_redirect=1#wechat_redirect";
        return new ObjectResponse<>("200", CodeConstants.getName("200"), authorUrl);

    }

    /**
     * 获取微信红包授权链接
     *
     * @param parkCode
     * @return
     */
    @Override
    public ObjectResponse<String> getRedpackAuthLink4Wx(String parkCode, Integer redpackModel, String redirectUrl) {
        // Unlike the other WeChat lookups, the park's pay type is not consulted; redpackModel
        // alone picks the park or platform config, and a null model gives 2006.
        ParkWeixin parkWeixin = getRedpackWxConfig(parkCode, redpackModel);
        if (Objects.isNull(parkWeixin)) {
            return new ObjectResponse<>("2006", CodeConstants.getName("2006"));
        }
        parkWeixin = custByMchType(parkWeixin);
        String authorUrl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid="
                + parkWeixin.getAppId() + "&redirect_uri=" + redirectUrl + "&response_type=code&scope=snsapi_base&state=STATE&connect_redirect=1#wechat_redirect";
        return ResultTools.success(authorUrl);

    }

    /**
     * 获取微信授权链接 云支付
     *
     * @param redirectUrl
     * @return
     */
    @Override
    public ObjectResponse<String> getYzAuthLink4Wx(String redirectUrl) {
        // Type 1 requests the WeChat variant of the cloud-pay link; no park is involved, so no
        // config lookup or pay-type check runs.
        String openIdUrl = this.getOpenIdUrl(1, redirectUrl);
        return ResultTools.success(openIdUrl);
    }

    /**
     * 微信红包授权获取微信配置
     *
     * @param parkCode
     * @param redpackModel
     * @return
     */
    private ParkWeixin getRedpackWxConfig(String parkCode, Integer redpackModel) {
        ParkWeixin parkWeixin = null;
        // A null model returns before any database call, and the caller turns the null into 2006.
        if (redpackModel == null) {
            return null;
        }

        // 2使用平台配置,其余使用车场配置
        if (redpackModel == 2) {
            // Comparing redpackModel with 2 unboxes the Integer, which cannot throw here because
            // null was handled above.
            parkWeixin = parkWeixinDao.getPlatformWxConfig();
        } else {
            parkWeixin = parkWeixinDao.selectByParkCode(parkCode);
        }
        return parkWeixin;
    }


    /**
     * 获取支付宝授权链接 平台mch
     *
     * @param parkCode
     * @return
     */
    @Override
    public ObjectResponse<String> getAuthLink4Ali(String parkCode) {
        // getAliConfig returns null for a failed pay-type lookup, an unlisted type or a missing
        // row, so each case ends in 2006.
        ParkAlipay parkAlipay = getAliConfig(parkCode);
        if (Objects.isNull(parkAlipay)) {
            return new ObjectResponse<>("2006", CodeConstants.getName("2006"));
        }
        parkAlipay = custByMchType(parkAlipay);
        // The redirect part of this link is fixed text, unlike the two-argument variant, which
        // appends the caller's URL.
        String authorUrl = "https://openauth.alipay.com/oauth2/publicAppAuthorize.htm?app_id="
                + parkAlipay.getAppId() + "&scope=auth_base&redirect_uri=#####";
        return new ObjectResponse<>("200", CodeConstants.getName("200"), authorUrl);
    }

    /**
     * 获取微信授权链接 相对mch
     *
     * @param parkCode
     * @return
     */
    @Override
    public ObjectResponse<String> getAuthLink4Wx(String parkCode, String redirectUrl) {
        // The pay type is fetched here and, for parks not on cloud pay, fetched again inside
        // getWxConfig.
        ObjectResponse<String> response = parkService.selectGroupPayType(parkCode);
        if (ResultTools.isSuccess(response) && StringUtils.isNotBlank(response.getData())) {
            // For example, a park whose group pay type equals the YZ_PAY code gets getOpenIdUrl(1,
            // redirectUrl), and its own WeChat config is never read.
            if (PlatformPayType.YZ_PAY.getCode().equals(response.getData())) {
                String openIdUrl = this.getOpenIdUrl(1, redirectUrl);
                return ResultTools.success(openIdUrl);
            }
        }
        // A failed or blank pay-type response falls through to here; getWxConfig then sees the
        // same failure and returns null, giving 2006.
        ParkWeixin parkWeixin = getWxConfig(parkCode);
        if (Objects.isNull(parkWeixin)) {
            return new ObjectResponse<>("2006", CodeConstants.getName("2006"));
        }
        parkWeixin = custByMchType(parkWeixin);
        String authorUrl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid="
                + parkWeixin.getAppId() + "&redirect_uri=" + redirectUrl + "&response_type=code&scope=snsapi_base&state=STATE&connect_redirect=1#wechat_redirect";
        return ResultTools.success(authorUrl);
    }

    /**
     * 获取支付宝授权链接 相对mch
     *
     * @param parkCode
     * @return
     */
    @Override
    public ObjectResponse<String> getAuthLink4Ali(String parkCode, String redirectUrl) {
        // Same flow as the WeChat variant; type 2 makes getOpenIdUrl ask for ALIPAY.
        ObjectResponse<String> response = parkService.selectGroupPayType(parkCode);
        if (ResultTools.isSuccess(response) && StringUtils.isNotBlank(response.getData())) {
            if (PlatformPayType.YZ_PAY.getCode().equals(response.getData())) {
                String openIdUrl = this.getOpenIdUrl(2, redirectUrl);
                return ResultTools.success(openIdUrl);
            }
        }
        ParkAlipay parkAlipay = getAliConfig(parkCode);
        if (Objects.isNull(parkAlipay)) {
            return new ObjectResponse<>("2006", CodeConstants.getName("2006"));
        }
        parkAlipay = custByMchType(parkAlipay);
        // redirectUrl is appended exactly as given, with no encoding applied here.
        String authorUrl = "https://openauth.alipay.com/oauth2/publicAppAuthorize.htm?app_id="
                + parkAlipay.getAppId() + "&scope=auth_base&redirect_uri=" + redirectUrl;
        return ResultTools.success(authorUrl);
    }

    /**
     * 根据微信授权码获取openId
     *
     * @param wxCode
     * @param parkCode
     * @return
     */
    @Override
    public ObjectResponse<String> getWxOpenId(String wxCode, String parkCode) {
        log.info("<微信授权码获取userId> 授权码 :{}, 车场编号:{}", wxCode, parkCode);
        ParkWeixin parkWeixin = getWxConfig(parkCode);
        if (Objects.isNull(parkWeixin)) {
            return new ObjectResponse<>("2006", CodeConstants.getName("2006"));
        }
        // The overlay runs first, so a sub-merchant's code is exchanged using its parent's app id
        // and secret.
        parkWeixin = custByMchType(parkWeixin);
        String openId = WeiXinCodeHandler.getWeiXinUserInfo(wxCode, parkWeixin.getAppId(), parkWeixin.getAppSecret());
        // An empty or null result from the handler is reported as a generic error, not as an empty
        // success.
        if (StringUtils.isEmpty(openId)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR);
        }
        return ResultTools.success(openId);
    }

    /**
     * 根据支付宝授权码获取userId
     *
     * @param aliCode
     * @param parkCode
     * @return
     */
    @Override
    public ObjectResponse<String> getAliUserId(String aliCode, String parkCode) {
        log.info("<支付宝授权码获取userId> 授权码 :{}, 车场编号:{}", aliCode, parkCode);
        ParkAlipay parkAlipay = getAliConfig(parkCode);
        if (Objects.isNull(parkAlipay)) {
            return new ObjectResponse<>("2006", CodeConstants.getName("2006"));
        }
        parkAlipay = custByMchType(parkAlipay);
        // The app id, private key and Alipay public key passed here may all have been copied from
        // the parent record by custByMchType.
        String userId = AliCodeHandler.getAccAndUserid(aliCode, parkAlipay.getAppId(), parkAlipay.getPrivateKey(), parkAlipay.getAliPublicKey());
        if (StringUtils.isEmpty(userId)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR);
        }
        return ResultTools.success(userId);
    }

    /**
     * 根据第三方标识获取密钥
     *
     * @param pid
     * @return
     */
    @Override
    public ObjectResponse<String> getSecurityByPid(String pid) {
        // The lookup uses a ThirdInfo that holds only the pid; a missing row and a row with an
        // empty secret key both give 404.
        ThirdInfo thirdInfo = new ThirdInfo();
        thirdInfo.setPid(pid);
        thirdInfo = thirdInfoDao.selectById(thirdInfo);
        if (Objects.isNull(thirdInfo) || StringUtils.isEmpty(thirdInfo.getSecretKey())) {
            return ResultTools.fail("404", CodeConstants.getName("404"));
        } else {
            return ResultTools.success(thirdInfo.getSecretKey());
        }

    }

    /**
     * 获取建行公钥
     *
     * @param parkCode
     * @return
     */
    @Override
    public ObjectResponse<String> getCcbPubKey(String parkCode) {
        ParkCcb parkCcb = parkCcbDao.selectByParkCode(parkCode);
        // A missing CCB row gives ERROR_404, but a row whose public key is empty is still returned
        // as success.
        return Objects.nonNull(parkCcb) ? ResultTools.success(parkCcb.getPubKey()) : ResultTools.fail(CodeConstantsEnum.ERROR_404);
    }


    /**
     * 校验md5签名
     *
     * @param baseRequest
     * @return
     */
    @Override
    public Boolean verifySign(PayCenterBaseRequest baseRequest) {
        try {
            // A request that fails validation returns false without any database call.
            if (Validator.validate(baseRequest)) {
                String pid = baseRequest.getPid();
                ThirdInfo thirdInfo = new ThirdInfo();
                thirdInfo.setPid(pid);
                // If no row matches the pid, reading the secret key throws, and the catch below
                // turns that into false, as it does for any error from the MD5 check.
                thirdInfo = thirdInfoDao.selectById(thirdInfo);
                String secretKey = thirdInfo.getSecretKey();
                return SignTools.verifyMD5Sign(baseRequest, secretKey);
            }
            return false;
        } catch (Exception e) {
            log.error("<校验md5签名> 异常, pid:{}", baseRequest.getPid(), e);
        }
        return false;
    }

    /**
     * 获取微信配置参数 平台mch
     *
     * @param parkCode
     * @return
     */
    private ParkWeixin getWxConfig(String parkCode) {
        // WX_ALI_PAY uses only the park's own row, so a park without one gets null; every other
        // listed type falls back to the platform config when the park has no row.
        ObjectResponse<String> response = parkService.selectGroupPayType(parkCode);
        // An unsuccessful or blank response, or a code that matches none of the types below, skips
        // every branch and returns null.
        if (ResultTools.isSuccess(response) && StringUtils.isNotBlank(response.getData())) {
            if (PlatformPayType.WX_ALI_PAY.getCode().equals(response.getData())) {
                return parkWeixinDao.selectByParkCode(parkCode);
            }
            if (PlatformPayType.CCB_PAY.getCode().equals(response.getData())) {
                ParkWeixin parkWeixin = parkWeixinDao.selectByParkCode(parkCode);
                if (parkWeixin == null) {
                    parkWeixin = parkWeixinDao.getPlatformWxConfig();
                }
                return parkWeixin;
            }
            if (PlatformPayType.ABC_PAY.getCode().equals(response.getData())) {
                ParkWeixin parkWeixin = parkWeixinDao.selectByParkCode(parkCode);
                if (parkWeixin == null) {
                    parkWeixin = parkWeixinDao.getPlatformWxConfig();
                }
                return parkWeixin;
            }
            if (PlatformPayType.PARKING_PAY.getCode().equals(response.getData())) {
                ParkWeixin parkWeixin = parkWeixinDao.selectByParkCode(parkCode);
                if (parkWeixin == null) {
                    parkWeixin = parkWeixinDao.getPlatformWxConfig();
                }
                return parkWeixin;
            }
            if (PlatformPayType.YZ_PAY.getCode().equals(response.getData())) {
                ParkWeixin parkWeixin = parkWeixinDao.selectByParkCode(parkCode);
                if (parkWeixin == null) {
                    parkWeixin = parkWeixinDao.getPlatformWxConfig();
                }
                return parkWeixin;
            }
            if (PlatformPayType.GS_PAY.getCode().equals(response.getData())) {
                ParkWeixin parkWeixin = parkWeixinDao.selectByParkCode(parkCode);
                if (parkWeixin == null) {
                    parkWeixin = parkWeixinDao.getPlatformWxConfig();
                }
                return parkWeixin;
            }
            if (PlatformPayType.FJ_PAY.getCode().equals(response.getData())) {
                ParkWeixin parkWeixin = parkWeixinDao.selectByParkCode(parkCode);
                if (parkWeixin == null) {
                    parkWeixin = parkWeixinDao.getPlatformWxConfig();
                }
                return parkWeixin;
            }
        }
        return null;
    }

    /**
     * 获取支付宝配置参数 平台mch
     *
     * @param parkCode
     * @return
     */
    private ParkAlipay getAliConfig(String parkCode) {
        // Mirrors getWxConfig for Alipay: WX_ALI_PAY never falls back, the other listed types use
        // the platform config when the park has no row, and anything else returns null.
        ObjectResponse<String> response = parkService.selectGroupPayType(parkCode);
        if (ResultTools.isSuccess(response) && StringUtils.isNotBlank(response.getData())) {
            if (PlatformPayType.WX_ALI_PAY.getCode().equals(response.getData())) {
                return parkAlipayDao.selectByParkCode(parkCode);
            }
            if (PlatformPayType.CCB_PAY.getCode().equals(response.getData())) {
                ParkAlipay parkAlipay = parkAlipayDao.selectByParkCode(parkCode);
                if (parkAlipay == null) {
                    parkAlipay = parkAlipayDao.getPlatformAliConfig();
                }
                return parkAlipay;
            }
            if (PlatformPayType.ABC_PAY.getCode().equals(response.getData())) {
                ParkAlipay parkAlipay = parkAlipayDao.selectByParkCode(parkCode);
                if (parkAlipay == null) {
                    parkAlipay = parkAlipayDao.getPlatformAliConfig();
                }
                return parkAlipay;
            }
            if (PlatformPayType.PARKING_PAY.getCode().equals(response.getData())) {
                ParkAlipay parkAlipay = parkAlipayDao.selectByParkCode(parkCode);
                if (parkAlipay == null) {
                    parkAlipay = parkAlipayDao.getPlatformAliConfig();
                }
                return parkAlipay;
            }
            if (PlatformPayType.YZ_PAY.getCode().equals(response.getData())) {
                ParkAlipay parkAlipay = parkAlipayDao.selectByParkCode(parkCode);
                if (parkAlipay == null) {
                    parkAlipay = parkAlipayDao.getPlatformAliConfig();
                }
                return parkAlipay;
            }
            if (PlatformPayType.GS_PAY.getCode().equals(response.getData())) {
                ParkAlipay parkAlipay = parkAlipayDao.selectByParkCode(parkCode);
                if (parkAlipay == null) {
                    parkAlipay = parkAlipayDao.getPlatformAliConfig();
                }
                return parkAlipay;
            }
            if (PlatformPayType.FJ_PAY.getCode().equals(response.getData())) {
                ParkAlipay parkAlipay = parkAlipayDao.selectByParkCode(parkCode);
                if (parkAlipay == null) {
                    parkAlipay = parkAlipayDao.getPlatformAliConfig();
                }
                return parkAlipay;
            }
        }
        return null;
    }


    /**
     * 特约商户使用上级商户的配置
     *
     * @param parkAlipay
     * @return
     */
    public ParkAlipay custByMchType(ParkAlipay parkAlipay) {
        // 普通商户
        if (parkAlipay.getSignType() == MchSignType.普通商户.getType()) {
            return parkAlipay;
        }
        // 特约商户
        if (parkAlipay.getSignType() == MchSignType.特约商户.getType()) {
            // For a sub-merchant, the parent row is loaded by parentId; its app id, both keys and
            // its notify, return and quit URLs overwrite those on the passed object, which is
            // changed in place as well as returned.
            ParkAlipay params = new ParkAlipay();
            params.setId(parkAlipay.getParentId());
            params = parkAlipayDao.selectById(params);
            // If no parent row exists, the sub-merchant record comes back unchanged.
            if (Objects.nonNull(params)) {
                parkAlipay.setAppId(params.getAppId());
                parkAlipay.setPrivateKey(params.getPrivateKey());
                parkAlipay.setAliPublicKey(params.getAliPublicKey());
                parkAlipay.setNotifyUrl(params.getNotifyUrl());
                parkAlipay.setReturnUrl(params.getReturnUrl());
                parkAlipay.setQuitUrl(params.getQuitUrl());
                // The sub-merchant keeps its own partner id when it has one; the parent's is used
                // only when that field is empty.
                if (StringUtils.isEmpty(parkAlipay.getPartnerId())) {
                    parkAlipay.setPartnerId(params.getPartnerId());
                }
            }
        }
        // A sign type matching neither merchant kind is also returned unchanged.
        return parkAlipay;
    }


    /**
     * 特约商户使用上级商户的配置
     *
     * @param parkWeixin
     * @return
     */
    private ParkWeixin custByMchType(ParkWeixin parkWeixin) {
        // 普通商户
        if (parkWeixin.getSignType() == MchSignType.普通商户.getType()) {
            return parkWeixin;
        }
        // 特约商户
        if (parkWeixin.getSignType() == MchSignType.特约商户.getType()) {
            // Same overlay for WeChat. The app id, API key, merchant id, app secret, both notify
            // URLs and cert path all come from the parent, and no field is kept from the
            // sub-merchant.
            ParkWeixin params = new ParkWeixin();
            params.setId(parkWeixin.getParentId());
            params = parkWeixinDao.selectById(params);
            if (Objects.nonNull(params)) {
                parkWeixin.setAppId(params.getAppId());
                parkWeixin.setApiKey(params.getApiKey());
                parkWeixin.setMchId(params.getMchId());
                parkWeixin.setAppSecret(params.getAppSecret());
                parkWeixin.setRefundNotifyUrl(params.getRefundNotifyUrl());
                parkWeixin.setNotifyUrl(params.getNotifyUrl());
                parkWeixin.setCertPath(params.getCertPath());
            }
        }
        // Regular merchants, sub-merchants whose parent is missing and unknown sign types all
        // return the input object as it was.
        return parkWeixin;
    }

    /**
     * getOpenIdUrl
     * 请求链接
     *
     * @param type 1: 微信下单; 2: 支付宝下单
     * @return java.lang.String
     */
    public String getOpenIdUrl(Integer type, String redirectUrl) {
        // Builds the gateway parameters and signs them with the private key. It then appends every
        // parameter, the signature included, as URL-encoded query pairs.
        Map<String, Object> params = new HashMap<>(16);

        params.put("api_name", YzConfig.authApiName);
        params.put("service_name", this.yzConfig.getServiceName());
        // The timestamp is the current time in milliseconds, sent as a string.
        params.put("timestamp", System.currentTimeMillis() + "");
        params.put("charset", YzConfig.charset);
        params.put("version", YzConfig.version);
        params.put("sign_type", YzConfig.signType);
        Map<String, String> bizContentparams = new HashMap<>();
        bizContentparams.put("redirect_url", redirectUrl);
        // Only type 1 selects WECHAT; any other value, including 2, selects ALIPAY, and a null
        // type throws when unboxed.
        if (type == 1) {
            bizContentparams.put("pay_type", "WECHAT");
        } else {
            bizContentparams.put("pay_type", "ALIPAY");
        }

        // The business fields travel as one JSON string under biz_content, and that string is what
        // gets signed.
        String jsonStr = JSONObject.toJSONString(bizContentparams);
        params.put("biz_content", jsonStr);
        // The key file is read from disk on every call.
        String privateKey = new FileReader(this.yzConfig.getPrivateKeyPath()).readString();
        // The signature is computed before "sign" is put into the map, so it covers the other
        // parameters but not itself.
        String sign = SignatureHelper.sign(params, privateKey, YzConfig.signType);
        params.put("sign", sign);

        // 拼接URL
        StringBuilder builder = new StringBuilder();
        // The builder only forms the base address and "?"; the pairs are then added by string
        // concatenation.
        String url = builder.append(YzConfig.openIdUrl).append("?").toString();
        // Iteration follows HashMap order, so parameters appear in no fixed order, and the result
        // ends with a trailing "&".
        Iterator<Entry<String, Object>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> e = iterator.next();
            String encodedValue = "";
            try {
                // Each value is cast to String and UTF-8 encoded; if the encoding threw, that pair
                // would be left out and only the stack trace printed.
                encodedValue = URLEncoder.encode((String) e.getValue(), "utf-8");
                url += e.getKey() + "=" + encodedValue + "&";
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }

        }
        return url;
    }
}
