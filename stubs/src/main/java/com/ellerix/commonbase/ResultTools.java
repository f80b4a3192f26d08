/** Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: builds and reads ObjectResponse results (as objects or as JSON). */
package com.ellerix.commonbase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public class ResultTools {

    public static <T> ObjectResponse<T> success() {
        return success(null);
    }

    public static <T> ObjectResponse<T> success(T data) {
        String code = CodeConstantsEnum.SUCCESS.getCode();
        return new ObjectResponse<>(code, CodeConstants.getName(code), data);
    }

    public static <T> ObjectResponse<T> fail(String code, String msg) {
        return new ObjectResponse<>(code, msg);
    }

    public static <T> ObjectResponse<T> fail(CodeConstantsEnum codeEnum) {
        return fail(codeEnum.getCode(), CodeConstants.getName(codeEnum.getCode()));
    }

    public static boolean isSuccess(ObjectResponse<?> response) {
        return response != null && CodeConstantsEnum.SUCCESS.getCode().equals(response.getCode());
    }

    /** 是否成功, 参数为 ObjectResponse 的 JSON; 不是 JSON 对象的回答不算成功 */
    public static boolean isSuccess(String response) {
        try {
            JSONObject json = JSON.parseObject(response);
            return json != null && CodeConstantsEnum.SUCCESS.getCode().equals(json.getString("code"));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** ObjectResponse 的 JSON */
    public static String setResponse(String code, String msg) {
        return JSON.toJSONString(new ObjectResponse<>(code, msg));
    }

    public static String setResponse(String code, String msg, Object data) {
        return JSON.toJSONString(new ObjectResponse<>(code, msg, data));
    }

    public static ObjectResponse getObjectResponse(String json) {
        return JSON.parseObject(json, ObjectResponse.class);
    }

    public static <T> ObjectResponse<T> getObjectResponse(String json, Class<T> dataClass) {
        return JSON.parseObject(json, new TypeReference<ObjectResponse<T>>(dataClass) {
        });
    }
}
