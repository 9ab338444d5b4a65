/*
 * Wraps IAM's HTTP API. Each public method builds the URL from the configured IAM base, API_PREFIX
 * and a path, sends the token in the request head through HttpService, parses the reply with
 * JsonUtil and reads its "data" entry. Sign-in and tenant switch turn that entry into a UserDO.
 * Only queryUserTenants and login catch failures, answering an empty list or null; in the other
 * methods an exception reaches the caller.
 */
package com.drarenor.agiledata.logcheck.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.agiledata.logcheck.dto.UserDO;
import com.drarenor.agiledata.logcheck.model.AthenaBasicHttpRequestHead;
import com.drarenor.agiledata.logcheck.pojo.DrarenorIamUserRole;
import com.drarenor.agiledata.logcheck.service.HttpService;
import com.drarenor.agiledata.logcheck.service.IamService;
import com.drarenor.agiledata.logcheck.util.JsonUtil;
import com.drarenor.app.common.DWApplicationPropertiesUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * IAM: sign-in, a user's tenants, tenant switch, team and language. Every answer carries its
 * result under "data".
 */
@Service("iamService")
public class IamServiceImpl implements IamService {

    private static final Logger LOGGER = LoggerFactory.getLogger(IamServiceImpl.class);

    @Autowired
    private HttpService httpService;

    /**
     * Joins the parts with no separator, so each path passed in starts with a slash.
     */
    private String url(String path) {
        return DWApplicationPropertiesUtils.getProperty("application", "drarenor.iam.url") + API_PREFIX + path;
    }

    /**
     * The head carries only the token, with tenant and locale null. JsonUtil.getObject answers
     * null for a reply that is not a JSON object.
     */
    private JSONObject post(String path, String token, Object body) {
        return JsonUtil.getObject(httpService.doPost(url(path), new AthenaBasicHttpRequestHead(null, null, token),
                JsonUtil.getJsonString(body), String.class).getBody());
    }

    private JSONObject get(String path, String token, Map<String, ?> uriVariables) {
        return JsonUtil.getObject(httpService.doGet(url(path), new AthenaBasicHttpRequestHead(null, null, token),
                uriVariables, String.class).getBody());
    }

    /**
     * The user's data of a sign-in or tenant-switch answer; one IAM token serves both tokens.
     */
    private static UserDO toUser(JSONObject data) {
        UserDO user = data.toJavaObject(UserDO.class);
        user.setIamToken(data.getString("token"));
        return user;
    }

    @Override
    public String getLanguageByTenantId(String userToken, String tenantId, String locale) {
        return get("/user/language?tenantId={tenantId}", userToken, Collections.singletonMap("tenantId", tenantId)).getString("data");
    }

    @Override
    public List<DrarenorIamUserRole> getUserInRoleList(String sid, String tenantCode, String requestId, Map<String, Object> body) {
        // Works on a copy, so adding tenantId leaves the caller's map unchanged. A tenantId
        // already in the body is replaced by tenantCode, and requestId is not sent.
        Map<String, Object> request = new HashMap<>(body);
        request.put("tenantId", tenantCode);
        return post("/user/role/list", sid, request).getJSONArray("data").toJavaList(DrarenorIamUserRole.class);
    }

    @Override
    public List<JSONObject> queryUserTenants(String authCode) {
        // Catches any exception, including a reply without a "data" array, logs its message and
        // answers an empty list.
        try {
            return get("/user/tenants", authCode, Collections.emptyMap()).getJSONArray("data").toJavaList(JSONObject.class);
        } catch (Exception e) {
            LOGGER.error("查询用户租户失败：{}", e.getMessage());
            return Collections.emptyList();
        }
    }

    @Override
    public UserDO switchTenant(String sid, String tenantId) {
        // Has no catch, so a failed call or a reply without a "data" object reaches the caller as
        // an exception.
        return toUser(post("/identity/token/refresh/tenant", sid, Collections.singletonMap("tenantId", tenantId)).getJSONObject("data"));
    }

    @Override
    public String getTenantTeamId(String iamToken) {
        return get("/tenant/team", iamToken, Collections.emptyMap()).getString("data");
    }

    @Override
    public UserDO login(UserDO uo) {
        // fastjson leaves null map values out of the JSON body by default, so an unset field is
        // simply not sent.
        Map<String, Object> body = new HashMap<>(4);
        body.put("name", uo.getName());
        body.put("passwordHash", uo.getPasswordHash());
        body.put("clientEncryptPublicKey", uo.getClientEncryptPublicKey());
        try {
            // Sends no token. Any failure, including a reply without "data", is logged and
            // answered as null, so callers must check for null.
            return toUser(post("/identity/login", null, body).getJSONObject("data"));
        } catch (Exception e) {
            LOGGER.error("登录失败：{}", e.getMessage());
            return null;
        }
    }
}
