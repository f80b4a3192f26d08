/** Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: the result of a call, code + msg + data; it crosses RPC. */
package com.ellerix.commonbase.domain.response;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@NoArgsConstructor
public class ObjectResponse<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 返回码, "200" 为成功 (CodeConstantsEnum.SUCCESS) */
    private String code;

    private String msg;

    private T data;

    public ObjectResponse(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public ObjectResponse(String code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
