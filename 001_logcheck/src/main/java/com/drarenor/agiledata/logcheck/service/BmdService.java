package com.drarenor.agiledata.logcheck.service;

import java.util.Map;

/**
 * getBmdData takes requestId second, before serviceName and tenantId.
 */
public interface BmdService {

	/**
	 * BMD查询
	 * @param paramMap
	 * @param serviceName
	 * @param tenantId
	 * @return
	 */
	Map<String, Object> getBmdData(Map<String, Object> paramMap, String requestId, String serviceName, String tenantId);

}
