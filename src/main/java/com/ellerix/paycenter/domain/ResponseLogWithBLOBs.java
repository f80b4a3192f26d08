/*
 * Maps response_log; only the id column is mapped here.
 */
package com.ellerix.paycenter.domain;

import lombok.Data;

import java.io.Serializable;

/**
 * 响应日志 response_log
 */
@Data
public class ResponseLogWithBLOBs implements Serializable {
    private Integer id;
}
