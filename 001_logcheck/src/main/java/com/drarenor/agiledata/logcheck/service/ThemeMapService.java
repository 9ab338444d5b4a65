package com.drarenor.agiledata.logcheck.service;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.agiledata.logcheck.model.ActionParams;
import com.drarenor.agiledata.logcheck.model.ReportScene;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description athenBasic相关服务
 *
 */
public interface ThemeMapService {

    /**
     * 查询执行规则
     * @param actionId
     * @param tenantId
     * @param sceneList
     * @param actionIds
     * @param token
     * @param locale
     * @return
     */
    public JSONObject getExecutionRule(String actionId, String tenantId, Set<String> sceneList, Set<String> actionIds, String token, String locale);
    /**
     * 查询bmd场景
     * @param tenantId
     * @param token
     * @param locale
     * @param sceneId
     * @return
     */
    public ReportScene querySceneMaps(String tenantId, String token, String locale, String sceneId);

    /**
     * Takes actionIds as a List, so duplicates can reach it. getExecutionRule takes a Set.
     */
    public List<ActionParams> getActionParamsByActionIds(String tenantId, String token, String locale, List<String> actionIds);
    /**
	 * 获取actionmetadata
	 * @param tenantId
	 * @param token
	 * @param locale
	 * @param actionCode
	 * @return
	 */
	public Map<String, Object> getActionMetaDataByActionId(String tenantId, String token, String locale, String actionCode);

}
