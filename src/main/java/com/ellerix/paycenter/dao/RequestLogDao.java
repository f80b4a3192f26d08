/*
 * Typed BaseDao for RequestLogWithBLOBs, declaring no queries of its own.
 */
package com.ellerix.paycenter.dao;

import com.ellerix.commonbase.dao.BaseDao;
import com.ellerix.paycenter.domain.RequestLogWithBLOBs;

public interface RequestLogDao extends BaseDao<RequestLogWithBLOBs> {
}
