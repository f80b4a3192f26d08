/** Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: a refusal carrying the code and message of the response body. */
package com.ellerix.commonbase.exception;

import lombok.Getter;

@Getter
public class ResponseBodyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String code;

    private final String msg;

    public ResponseBodyException(String code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }
}
