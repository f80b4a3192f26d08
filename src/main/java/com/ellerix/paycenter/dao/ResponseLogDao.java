/*
 * Typed BaseDao for ResponseLogWithBLOBs with no extra query methods declared.
 */
package com.ellerix.paycenter.dao;

import com.ellerix.commonbase.dao.BaseDao;
import com.ellerix.paycenter.domain.ResponseLogWithBLOBs;

public interface ResponseLogDao extends BaseDao<ResponseLogWithBLOBs> {
}
