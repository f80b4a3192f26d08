/*
 * Base for plaintext request bodies; each subclass fixes its transaction abbreviation through the
 * constructor.
 */
package com.ellerix.paycenter.domain.autopay.request;

import lombok.Data;

/**
 * 金善捷加密明文请求参数父类
 */
@Data
public class GanSuBaseRequestPlain {

    /**
     * 交易码缩写
     */
    protected final String TranAbbr;

    protected GanSuBaseRequestPlain(String TranAbbr) {
        this.TranAbbr = TranAbbr;
    }

}
