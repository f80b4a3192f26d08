/*
 * Unified acquiring entry point. execute checks a request's MD5 signature against the secret key
 * stored for its pid, then resolves a Spring bean from the request's serviceName and hands the
 * request to it. notifyResult routes asynchronous notifications to a service chosen by
 * PayCenterServiceFactory. Both entry points return a JSON string, and any exception they catch
 * becomes a failure response carrying the CodeConstantsEnum.ERROR code and the exception message.
 * Because verifySign runs before getBean, a request that fails the check never reaches a business
 * service.
 */
package com.ellerix.paycenter.service.rpc;

import cn.hutool.json.JSONUtil;

import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.commonbase.utils.JsonTools;
import com.ellerix.commonbase.utils.ResultTools;
import com.ellerix.commonbase.utils.SignTools;
import com.ellerix.commonbase.utils.ToolsUtil;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.paycenter.api.IParkPayService;
import com.ellerix.paycenter.api.request.NotifyBaseRequest;
import com.ellerix.paycenter.dao.ThirdInfoDao;
import com.ellerix.paycenter.domain.ThirdInfo;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.service.IApiService;
import com.ellerix.paycenter.service.INotificationService;
import com.ellerix.paycenter.service.PayCenterServiceFactory;
import com.ellerix.paycenter.service.utils.Spring;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 收单服务实现类
 */
@Service("parkPayService")
public class ParkPayServiceImpl implements IParkPayService {

    private static final Logger log = LoggerFactory.getLogger(ParkPayServiceImpl.class);

    /**
     * Appended to the camel-cased serviceName to form the bean name that getBean looks up.
     */
    private static final String SERVICE_SUFFIX = "ServiceImpl";

    @Autowired
    private ThirdInfoDao thirdInfoDao;
    @Autowired
    private PayCenterServiceFactory payCenterServiceFactory;

    @Override
    public String execute(PayCenterBaseRequest baseRequest) {
        try{
            log.info("<支付请求: >，{}", JsonTools.toString(baseRequest));

            // 验签
            ObjectResponse response = verifySign(baseRequest);
            // A failed check returns the 400 or 401 response from verifySign as JSON, without
            // calling any business service.
            if(!ResultTools.isSuccess(response)){
                return JSONUtil.toJsonStr(response);
            }

            // 业务处理
            String serviceName = baseRequest.getServiceName();
            IApiService apiService = getBean(serviceName);
            return apiService.execute(baseRequest);
        }catch (Exception e){
            e.printStackTrace();
            log.error("<统一收单接口异常>",e);
            // This also catches the ResponseBodyException thrown by getBean, so an unknown
            // serviceName comes back as an ERROR response rather than a thrown exception.
            return JSONUtil.toJsonStr(ResultTools.fail(CodeConstantsEnum.ERROR.getCode(), e.getMessage()));
        }
    }

    @Override
    public String notifyResult(NotifyBaseRequest baseRequest) {
        try{
            log.info("<异步通知: >，{}", JsonTools.toString(baseRequest));
            // This path does not call verifySign. The chosen service receives the raw context
            // together with pid and parkCode.
            INotificationService notifyServiceImpl = payCenterServiceFactory.getNotifyServiceImpl(baseRequest.getServiceName());
            return notifyServiceImpl.doNotification(baseRequest.getContext(), baseRequest.getPid(), baseRequest.getParkCode());
        }catch (Exception e){
            e.printStackTrace();
            log.error("<异步通知接口异常>",e);
            return JSONUtil.toJsonStr(ResultTools.fail(CodeConstantsEnum.ERROR.getCode(), e.getMessage()));
        }
    }

    /**
     * Turns a dotted serviceName into a bean name. The first segment is kept as is, each later
     * segment goes through ToolsUtil.toUpperCaseFirstOne, and SERVICE_SUFFIX is appended. For
     * example, "pay.query" becomes "pay" + toUpperCaseFirstOne("query") + "ServiceImpl".
     */
    public IApiService getBean(String serviceName){
        // 驼峰处理业务类
        String beanNamePrefix = "";
        if(serviceName.contains(".")){
            // split takes a regex, so the dot must be escaped; an unescaped dot would match every
            // character.
            String[] arr = serviceName.split("\\.");
            beanNamePrefix = arr[0];
            for(int i =1 ; i<arr.length; i++){
                beanNamePrefix += ToolsUtil.toUpperCaseFirstOne(arr[i]);
            }
        }else{
            beanNamePrefix = serviceName;
        }
        try{
            return (IApiService) Spring.getBean(beanNamePrefix+SERVICE_SUFFIX);
        } catch (Exception e){
            log.error("未找到对应的serviceName：{}", serviceName);
            throw new ResponseBodyException("404", "未找到服务接口实现");
        }
    }

    /**
     * Returns 400 when Validator rejects the request. Returns 401 when the pid has no ThirdInfo
     * row or the MD5 signature does not match its secret key. Returns success otherwise.
     */
    public ObjectResponse verifySign(PayCenterBaseRequest baseRequest){
        if(Validator.validate(baseRequest)){
            String pid = baseRequest.getPid();
            ThirdInfo thirdInfo = new ThirdInfo();
            thirdInfo.setPid(pid);
            // The lookup key is a ThirdInfo carrying the request's pid.
            thirdInfo = thirdInfoDao.selectById(thirdInfo);
            if(thirdInfo == null){
                // An unknown pid and a bad signature produce the same code and message.
                return ResultTools.fail("401","验签未通过");
            }
            String secretKey = thirdInfo.getSecretKey();
            boolean verifyResult = SignTools.verifyMD5Sign(baseRequest, secretKey);
            if(!verifyResult){
                return ResultTools.fail("401","验签未通过");
            }
            return ResultTools.success();
        }
        return ResultTools.fail("400","必填参数为空");
    }
}
