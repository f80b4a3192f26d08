/*
 * Maps request_log; only the id column is mapped here.
 */
package com.ellerix.paycenter.domain;

import lombok.Data;

import java.io.Serializable;

/**
 * 请求日志 request_log
 */
@Data
public class RequestLogWithBLOBs implements Serializable {
    private Integer id;
}
