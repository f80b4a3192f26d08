package com.ellerix.paycenter.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;

/**
 * 微信红包
 */
public interface IRedpackService {

    /**
     * 查询未完成红包的发放状态并保存
     */
    ObjectResponse batchUpdateRedpackStaus();
}
