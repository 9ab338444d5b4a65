package com.drarenor.agiledata.logcheck.service;

import com.drarenor.app.service.DWService;

import java.util.Map;

/**
 * @Description 数据快照服务类
 *
 */
public interface DataSnapshotService  extends DWService {
    /**
     * Interface constant, so it is implicitly public static final.
     */
    String API_PREFIX = "/api/ai";
    /**
     * Looks up by the question alone. getSceneByMore takes a body map instead.
     */
    public Map<String, Object> getScene(String tenantId, String locale, String userToken,String question);
    
    /**
     * 获取场景数据
     */
    public Map<String, Object> getSceneByMore(String tenantId, String locale, String userToken,Map<String, Object> body);
}
