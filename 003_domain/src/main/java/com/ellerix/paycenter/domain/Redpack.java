package com.ellerix.paycenter.domain;

import lombok.Data;

import java.io.Serializable;

/**
 * 红包 redpack
 */
@Data
public class Redpack implements Serializable {
    private Integer id;
}
