package com.drarenor.agiledata.logcheck.service;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.agiledata.logcheck.dto.UserDO;
import com.drarenor.agiledata.logcheck.pojo.DrarenorIamUserRole;
import com.drarenor.app.service.DWService;

import java.util.List;
import java.util.Map;

/**
 * getUserInRoleList takes sid, tenantCode and then requestId.
 */
public interface IamService  extends DWService {
    String API_PREFIX = "/api/iam/v2";
    public String getLanguageByTenantId(String userToken, String tenantId, String locale);

    /**
     * 查询用户租户角色，获取所有数据
     * @param requestId 请求ID
     * @param sid sid
     * @param tenantCode 租户代码
     * @param body 角色名称,userId
     * @return
     */

    public List<DrarenorIamUserRole> getUserInRoleList(String sid, String tenantCode, String requestId, Map<String, Object> body);

    /**
     * Takes only authCode, with no sid or tenant.
     */
    public List<JSONObject> queryUserTenants(String authCode);
    
    public UserDO switchTenant(String sid,String tenantId);
    
    /**
     * Takes only the IAM token of the tenant switched to.
     */
    public String getTenantTeamId(String iamToken);
    
    public UserDO login(UserDO uo);
}
