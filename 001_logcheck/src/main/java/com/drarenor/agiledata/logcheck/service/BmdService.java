package com.drarenor.agiledata.logcheck.service;

import java.util.Map;

public interface BmdService {

	/**
	 * BMD查询
	 * @param querySchema
	 * @param tenantId
	 * @param locale
	 * @param userToken
	 * @return
	 */
	Map<String, Object> getBmdData(Map<String, Object> querySchema, String tenantId, String locale, String userToken);

}
