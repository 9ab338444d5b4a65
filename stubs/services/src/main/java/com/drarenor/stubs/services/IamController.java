package com.drarenor.stubs.services;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for IAM, a sign-in service: the users and tenants of users.json. A token names its
 * user and tenant as userId@tenantId.
 */
@RestController
@RequestMapping("/api/iam/v2")
public class IamController {

    private static final String TOKEN = "digi-middleware-auth-user";

    private final StubServicesApplication.DataFiles dataFiles;

    public IamController(StubServicesApplication.DataFiles dataFiles) {
        this.dataFiles = dataFiles;
    }

    private List<JSONObject> list(String name) {
        return dataFiles.list("users.json", name);
    }

    private JSONObject find(String list, String key, String value) {
        return dataFiles.find("users.json", list, key, value);
    }

    /** the user and tenant of a token, or null. */
    private JSONObject[] signedIn(String token) {
        String[] parts = token == null ? new String[0] : token.split("@");
        JSONObject user = parts.length == 2 ? find("users", "userId", parts[0]) : null;
        return user == null ? null : new JSONObject[] {user, find("tenants", "id", parts[1])};
    }

    private static ResponseEntity<Object> data(Object data) {
        return ResponseEntity.ok(Collections.singletonMap("data", data));
    }

    private static ResponseEntity<Object> refused(HttpStatus status, String message) {
        return ResponseEntity.status(status).body(Collections.singletonMap("message", message));
    }

    private static ResponseEntity<Object> session(JSONObject user, JSONObject tenant) {
        JSONObject data = new JSONObject();
        data.put("userId", user.getString("userId"));
        data.put("name", user.getString("name"));
        data.put("nickName", user.getString("nickName"));
        data.put("agreeAgreement", user.getBooleanValue("agreeAgreement"));
        data.put("tenantId", tenant.getString("id"));
        data.put("tenantName", tenant.getString("name"));
        data.put("token", user.getString("userId") + "@" + tenant.getString("id"));
        return data(data);
    }

    @PostMapping("/identity/login")
    public ResponseEntity<Object> login(@RequestBody JSONObject request) {
        JSONObject user = find("users", "name", request.getString("name"));
        if (user == null || !user.getString("passwordHash").equals(request.getString("passwordHash"))) {
            return refused(HttpStatus.UNAUTHORIZED, "wrong name or password");
        }
        return session(user, find("tenants", "id", user.getJSONArray("tenants").getString(0)));
    }

    @GetMapping("/user/tenants")
    public ResponseEntity<Object> tenants(@RequestHeader(value = TOKEN, required = false) String token) {
        JSONObject[] session = signedIn(token);
        if (session == null) {
            return refused(HttpStatus.UNAUTHORIZED, "not signed in");
        }
        List<String> ids = session[0].getJSONArray("tenants").toJavaList(String.class);
        return data(list("tenants").stream().filter(tenant -> ids.contains(tenant.getString("id")))
                .map(tenant -> {
                    JSONObject answer = new JSONObject();
                    answer.put("id", tenant.getString("id"));
                    answer.put("name", tenant.getString("name"));
                    return answer;
                }).collect(Collectors.toList()));
    }

    @PostMapping("/identity/token/refresh/tenant")
    public ResponseEntity<Object> switchTenant(@RequestHeader(value = TOKEN, required = false) String token, @RequestBody JSONObject request) {
        JSONObject[] session = signedIn(token);
        if (session == null) {
            return refused(HttpStatus.UNAUTHORIZED, "not signed in");
        }
        String tenantId = request.getString("tenantId");
        if (!session[0].getJSONArray("tenants").contains(tenantId)) {
            return refused(HttpStatus.FORBIDDEN, "not a member of " + tenantId);
        }
        return session(session[0], find("tenants", "id", tenantId));
    }

    @GetMapping("/tenant/team")
    public ResponseEntity<Object> team(@RequestHeader(value = TOKEN, required = false) String token) {
        JSONObject[] session = signedIn(token);
        return session == null ? refused(HttpStatus.UNAUTHORIZED, "not signed in") : data(session[1].getString("teamId"));
    }

    @GetMapping("/user/language")
    public ResponseEntity<Object> language(@RequestParam String tenantId) {
        JSONObject tenant = find("tenants", "id", tenantId);
        return tenant == null ? refused(HttpStatus.NOT_FOUND, "no tenant " + tenantId) : data(tenant.getString("language"));
    }

    @PostMapping("/user/role/list")
    public ResponseEntity<Object> roles(@RequestBody Map<String, Object> request) {
        return data(list("roles").stream()
                .filter(role -> Objects.equals(request.get("tenantId"), role.getString("tenantId"))
                        && (request.get("userId") == null || Objects.equals(request.get("userId"), role.getString("userId"))))
                .collect(Collectors.toList()));
    }
}
