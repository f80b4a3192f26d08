/** Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: ObjectResponse results, and the check that a result is no error. */
package com.ellerix.commonbase.util;

import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.exception.ResponseBodyException;

public class ResponseUtils {

    public static <T> ObjectResponse<T> returnSuccessResponse() {
        return ResultTools.success();
    }

    public static <T> ObjectResponse<T> returnSuccessResponse(T data) {
        return ResultTools.success(data);
    }

    public static <T> ObjectResponse<T> returnErrorResponse(String code) {
        return ResultTools.fail(code, CodeConstants.getName(code));
    }

    public static <T> ObjectResponse<T> returnErrorResponse(String code, String msg) {
        return ResultTools.fail(code, msg);
    }

    /** 失败的结果抛出 ResponseBodyException(code, msg) */
    public static void notError(ObjectResponse<?> response) {
        if (!ResultTools.isSuccess(response)) {
            throw new ResponseBodyException(response.getCode(), response.getMsg());
        }
    }
}
