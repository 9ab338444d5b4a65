/*
 * Declares lookups of agile-data logs and deal logs by filter maps, a count of logs, and a Boolean
 * batch delete of deal logs.
 */
package com.drarenor.agiledata.logcheck.service;

import com.drarenor.agiledata.logcheck.entity.AgileDataDealLogEntity;
import com.drarenor.agiledata.logcheck.model.AgileDataLog;

import java.util.List;
import java.util.Map;

public interface AdtService {

    List<AgileDataLog> getLogByParams(Map<String, Object> params);

	int countAdtLogByParams(Map<String, Object> params);

	List<AgileDataDealLogEntity> getDealLogByParams(Map<String, String> params);

	Boolean batchDeleteDealLogByParams(Map<String, String> params);

}
