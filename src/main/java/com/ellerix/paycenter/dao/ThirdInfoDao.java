/*
 * BaseDao for ThirdInfo adding a single-record lookup bound to the pid parameter.
 */
package com.ellerix.paycenter.dao;

import com.ellerix.commonbase.dao.BaseDao;
import com.ellerix.paycenter.domain.ThirdInfo;

import org.apache.ibatis.annotations.Param;

public interface ThirdInfoDao extends BaseDao<ThirdInfo> {

    ThirdInfo selectByPid(@Param("pid") String pid);

}
