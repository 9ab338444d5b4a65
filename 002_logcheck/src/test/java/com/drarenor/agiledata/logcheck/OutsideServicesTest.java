/*
 * Each test queues on a MockRestServiceServer the HTTP requests a handler is expected to send,
 * calls the handler, asserts on its JSON answer and then calls verify, which fails if any queued
 * request was never sent. By default the mock server matches expectations in the order they were
 * queued, so the expect calls follow the order in which a handler makes its outside calls. A
 * request that matches no queued expectation fails inside the mock server, so a call with nothing
 * queued shows that a handler path makes no outside request. The account-check test changes the
 * deployCloud field of the shared XxlJobConfig bean and restores it in a finally block.
 */
package com.drarenor.agiledata.logcheck;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withUnauthorizedRequest;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.agiledata.logcheck.config.XxlJobConfig;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.client.MockRestServiceServer;

/**
 * The handlers that call IAM, the knowledge map, ADT, DCP, BMD, echo, file parsing and the
 * operate platform.
 */
class OutsideServicesTest extends HostTestSupport {

    /**
     * Path roots under SERVICES that several tests share; URLs are matched exactly except where
     * startsWith is used.
     */
    private static final String IAM = SERVICES + "/api/iam/v2";

    private static final String KNOWLEDGE_MAP = SERVICES + "/knowledgemap/v1";

    /**
     * The bean whose deployCloud field decides the account-check path; one test changes it and
     * puts it back.
     */
    @Autowired
    private XxlJobConfig xxlJobConfig;

    /**
     * Queues one expectation matched on the URL alone, so the method, headers and body go
     * unchecked, and answers it with the given JSON as application/json.
     */
    private static void answer(MockRestServiceServer services, String url, String json) {
        services.expect(requestTo(url)).andRespond(withSuccess(json, MediaType.APPLICATION_JSON));
    }

    @Test
    void loginAnswersTheUserAndDefaultTenantOrTheFailure() throws Exception {
        MockRestServiceServer services = services();
        // jsonPath here reads the request body: the first login must post passwordHash right.
        services.expect(requestTo(IAM + "/identity/login")).andExpect(jsonPath("$.passwordHash").value("right"))
                .andRespond(withSuccess("{\"data\":{\"userId\":\"alice-id\",\"nickName\":\"Alice\",\"token\":\"alice-id@t1\",\"tenantId\":\"t1\","
                        + "\"tenantName\":\"华东公司\",\"agreeAgreement\":true}}", MediaType.APPLICATION_JSON));
        // The second login gets a 401 from IAM, which the handler turns into the message checked
        // below.
        services.expect(requestTo(IAM + "/identity/login")).andRespond(withUnauthorizedRequest());

        // The handler reshapes the IAM answer: its token is copied to both token and iamToken,
        // nickName becomes userName and tenantName becomes defaultTenantName.
        JSONObject user = call("user/v2/login", "{\"name\":\"alice\",\"passwordHash\":\"right\"}").getJSONObject("data");
        assertThat(user.getString("token")).isEqualTo("alice-id@t1");
        assertThat(user.getString("iamToken")).isEqualTo("alice-id@t1");
        assertThat(user.getString("userName")).isEqualTo("Alice");
        assertThat(user.getString("defaultTenantName")).isEqualTo("华东公司");
        // The IAM answer has no state field, so this 2 is set by the handler for this answer.
        assertThat(user.getInteger("state")).isEqualTo(2);
        // This second call meets the second, unauthorized expectation because expectations are
        // consumed in order.
        assertThat(call("user/v2/login", "{\"name\":\"alice\",\"passwordHash\":\"wrong\"}").getString("message")).isEqualTo("登录失败，请稍后重试!");
        services.verify();
    }

    @Test
    void tenantsOfTheTokenAndTheSwitchToOne() throws Exception {
        MockRestServiceServer services = services();
        // The caller's digi-middleware-auth-user header must reach IAM unchanged.
        services.expect(requestTo(IAM + "/user/tenants")).andExpect(header("digi-middleware-auth-user", "carol-id@t2"))
                .andRespond(withSuccess("{\"data\":[{\"id\":\"t1\",\"name\":\"华东公司\"},{\"id\":\"t2\",\"name\":\"South Co\"}]}", MediaType.APPLICATION_JSON));
        // Switching posts the tenantId from the request body to the refresh endpoint.
        services.expect(requestTo(IAM + "/identity/token/refresh/tenant")).andExpect(jsonPath("$.tenantId").value("t1"))
                .andRespond(withSuccess("{\"data\":{\"userId\":\"carol-id\",\"token\":\"carol-id@t1\",\"tenantId\":\"t1\"}}", MediaType.APPLICATION_JSON));
        // The team lookup must carry the token returned by the refresh, ending in @t1, not the
        // caller's old @t2 one, so the handler feeds the refresh result into this call.
        services.expect(requestTo(IAM + "/tenant/team")).andExpect(header("digi-middleware-auth-user", "carol-id@t1"))
                .andRespond(withSuccess("{\"data\":\"team-east\"}", MediaType.APPLICATION_JSON));

        assertThat(callGet("tenant/queryUserTenants", "digi-middleware-auth-user", "carol-id@t2").getJSONArray("data")).hasSize(2);
        // The answer combines the refreshed token, again under both token and iamToken, with the
        // teamId taken from the team lookup.
        JSONObject switched = call("user/changeTenantId", "{\"tenantId\":\"t1\"}", "digi-middleware-auth-user", "carol-id@t2").getJSONObject("data");
        assertThat(switched).containsEntry("token", "carol-id@t1").containsEntry("iamToken", "carol-id@t1").containsEntry("teamId", "team-east");
        services.verify();
    }

    @Test
    void accountCheckAsksTheOperatePlatformExceptOnALocalDeployment() throws Exception {
        MockRestServiceServer services = services();
        // With the cloud setting, the userId from the body is posted as account, and the handler
        // passes the platform's data object back.
        services.expect(requestTo(SERVICES + "/platform/troubleshoot/check")).andExpect(method(HttpMethod.POST))
                .andExpect(jsonPath("$.account").value("carol-id"))
                .andRespond(withSuccess("{\"data\":{\"account\":\"carol-id\",\"exists\":true}}", MediaType.APPLICATION_JSON));
        String body = "{\"userId\":\"carol-id\",\"userName\":\"carol\"}";
        assertThat(call("account/check", body, "digi-middleware-auth-user", "carol-id@t2").getJSONObject("data").getBoolean("exists")).isTrue();
        services.verify();

        // With deployCloud set to local, the handler answers true; nothing is queued, so any
        // outside request would fail in the mock server.
        ReflectionTestUtils.setField(xxlJobConfig, "deployCloud", "local");
        try {
            assertThat(call("account/check", body).getBoolean("data")).isTrue();
        } finally {
            // Restored in finally so that an assertion failure cannot leave later tests with the
            // local setting.
            ReflectionTestUtils.setField(xxlJobConfig, "deployCloud", "cloud");
        }
    }

    @Test
    void analysisResultOfTheEchoServiceAndTheMissingInputs() throws Exception {
        MockRestServiceServer services = services();
        // The routerKey header of the call is forwarded and messageId from the body is posted; the
        // handler returns the response object of the echo answer as its data.
        services.expect(requestTo(SERVICES + "/api/ai/agile/echo/exception/queryAnalysisResult")).andExpect(header("routerKey", "t2"))
                .andExpect(jsonPath("$.messageId").value("2001"))
                .andRespond(withSuccess("{\"response\":{\"appCode\":\"sales-app\",\"valueLogic\":\"sum amount\"}}", MediaType.APPLICATION_JSON));
        JSONObject result = call("query/analysis/result", "{\"messageId\":\"2001\"}", "digi-middleware-auth-user", "carol-id@t2", "routerKey", "t2");
        assertThat(result.getJSONObject("data")).containsEntry("appCode", "sales-app").containsEntry("valueLogic", "sum amount");
        services.verify();

        // An empty body with the token header gives the params message, and a filled body without
        // the header gives the userToken message; nothing more is queued, so neither reaches the
        // echo service.
        assertThat(call("query/analysis/result", "{}", "digi-middleware-auth-user", "carol-id@t2").getString("message")).isEqualTo("params is empty!");
        assertThat(call("query/analysis/result", "{\"messageId\":\"2001\"}").getString("message")).isEqualTo("userToken is empty!");
    }

    @Test
    void smartDataBuildsOnePullRequestPerActionOfTheScene() throws Exception {
        MockRestServiceServer services = services();
        // The user's language is fetched first, with the tenantId from the body as the query
        // parameter.
        services.expect(requestTo(IAM + "/user/language?tenantId=t1")).andRespond(withSuccess("{\"data\":\"zh_CN\"}", MediaType.APPLICATION_JSON));
        // The scene map names two actions in one comma-separated actionId, a dataSource, and a
        // default recast of its own for sales.
        services.expect(requestTo(KNOWLEDGE_MAP + "/scene/maps")).andExpect(jsonPath("$.sceneCode").value("S001"))
                .andRespond(withSuccess("{\"data\":{\"code\":\"S001\",\"actionId\":\"sales,stock\",\"dataSource\":\"bmd\","
                        + "\"recast\":{\"sales\":[{\"name\":\"limit\",\"condition\":{\"statistics\":[{\"endPos\":\"5\"}]}}]}}}", MediaType.APPLICATION_JSON));
        // Action params list the input and output names of each action; region is both an input
        // and an output of sales.
        answer(services, KNOWLEDGE_MAP + "/action/params", "{\"data\":[{\"actionId\":\"sales\",\"input\":[{\"name\":\"region\"}],"
                + "\"output\":[{\"name\":\"region\"},{\"name\":\"amount\"}]},{\"actionId\":\"stock\",\"input\":[],\"output\":[]}]}");

        // The request's recast under S001 holds a region filter and a limit, and scene.who names
        // the logged-in user.
        JSONObject data = call("get/smartData", "{\"tenantId\":\"t1\",\"sceneCode\":\"S001\","
                + "\"scene\":{\"who\":[{\"type\":\"user\",\"value\":[{\"id\":\"alice-id\",\"name\":\"Alice\"}]}]},"
                + "\"recast\":{\"S001\":[{\"name\":\"filter\",\"condition\":{\"items\":[{\"left\":\"region\",\"op\":\"eq\",\"right\":\"east\"}]}},"
                + "{\"name\":\"limit\",\"condition\":{\"statistics\":[{\"startPos\":\"0\",\"endPos\":\"10\"}]}}]}}", "token", "alice-id@t1");
        services.verify();

        // One entry per action, in the order they appear in actionId: sales first, then stock.
        JSONObject sales = data.getJSONObject("response").getJSONArray("data").getJSONObject(0);
        assertThat(sales.getString("actionId")).isEqualTo("sales");
        // sysParam carries the scene map's dataSource and, as loginUserName, the name from the
        // scene's who entry.
        assertThat(sales.getJSONObject("sysParam")).containsEntry("dataSource", "bmd").containsEntry("loginUserName", "Alice");
        // The eq filter on region turns into the param region with the value east.
        assertThat(sales.getJSONObject("param")).containsEntry("region", "east");
        assertThat(data.getJSONObject("response").getJSONArray("data").getJSONObject(1).getString("actionId")).isEqualTo("stock");
        // A body without sceneCode gives an empty data list, and nothing is queued for this call.
        assertThat(call("get/smartData", "{\"tenantId\":\"t1\"}", "token", "alice-id@t1", "locale", "zh_CN").getJSONObject("response").getJSONArray("data")).isEmpty();
    }

    @Test
    void querySchemaOfTheScenesBmdActionsWithDataAndSql() throws Exception {
        MockRestServiceServer services = services();
        // The question goes into the path, so only the prefix is matched; the answer gives the
        // scene code and a recast whose datetime items hold a gte and an lt bound.
        services.expect(requestTo(startsWith(SERVICES + "/api/ai/assist/data/getADEParams/"))).andRespond(withSuccess("{\"response\":{\"sceneCode\":\"S001\","
                + "\"recast\":{\"S001\":[{\"name\":\"filter\",\"condition\":{\"items\":[{\"op\":\"gte\",\"left_value_type\":\"datetime\",\"right\":\"2026-12-01\"},"
                + "{\"op\":\"lt\",\"left_value_type\":\"datetime\",\"right\":\"2026-12-15\"}]}}]}}}", MediaType.APPLICATION_JSON));
        answer(services, KNOWLEDGE_MAP + "/scene/maps", "{\"data\":{\"code\":\"S001\",\"actionId\":\"BMD_GENERAL_sales\"}}");
        // querySchema is a JSON string inside the JSON, hence the doubled escapes; its two date
        // params are marked between-left and between-right, and a second action without
        // querySchema sits beside the BMD one.
        answer(services, KNOWLEDGE_MAP + "/execution/rule", "{\"data\":{\"actionMetadatas\":[{\"actionId\":\"BMD_GENERAL_sales\","
                + "\"querySchema\":\"{\\\"modelCode\\\":\\\"sales\\\",\\\"params\\\":[{\\\"name\\\":\\\"date\\\",\\\"source\\\":\\\"date\\\",\\\"interval\\\":\\\"between-left\\\"},"
                + "{\\\"name\\\":\\\"date\\\",\\\"source\\\":\\\"date\\\",\\\"interval\\\":\\\"between-right\\\"}]}\"},{\"actionId\":\"other\"}]}}");
        // The metadata name of the action is the key under which data, SQL and schema come back
        // below.
        answer(services, KNOWLEDGE_MAP + "/action/metadata", "{\"data\":{\"name\":\"销售额\"}}");
        // With useDcp, the schema is posted to the parse service with the gte bound filled into
        // the first param and the lt bound into the second.
        services.expect(requestTo(SERVICES + "/api/ddl/parse/and/return")).andExpect(jsonPath("$.params[0].value").value("2026-12-01"))
                .andExpect(jsonPath("$.params[1].value").value("2026-12-15"))
                .andRespond(withSuccess("{\"data\":{\"detail\":{\"rows\":[{\"amount\":120}]}}}", MediaType.APPLICATION_JSON));
        // With useSQL, the semantic service is asked for SQL in the sqlServer dialect.
        services.expect(requestTo(startsWith(SERVICES + "/server/semantic/"))).andExpect(jsonPath("$.dialect").value("sqlServer"))
                .andRespond(withSuccess("{\"data\":{\"selectSQL\":\"SELECT * FROM [sales_fact]\"}}", MediaType.APPLICATION_JSON));

        JSONObject data = call("get/querySchema", "{\"tenantId\":\"t1\",\"question\":\"本月销售额\",\"useDcp\":true,\"useSQL\":true}")
                .getJSONObject("response").getJSONObject("data");
        services.verify();
        assertThat(data.getString("sceneCode")).isEqualTo("S001");
        // The rows from the parse answer's detail are stored under the action's metadata name.
        assertThat(data.getJSONObject("data").getJSONObject("销售额").getJSONArray("rows")).hasSize(1);
        assertThat(data.getJSONObject("sqlSchemaMaps")).containsEntry("销售额", "SELECT * FROM [sales_fact]");
        // The returned schema's params no longer carry the source key.
        assertThat(data.getJSONObject("querySchemaMaps").getJSONObject("销售额").getJSONArray("params").getJSONObject(0)).doesNotContainKey("source");
    }

    @Test
    void querySchemaWithoutSceneOrWithoutBmdAction() throws Exception {
        MockRestServiceServer services = services();
        // The question sits percent-encoded in the path, with the space as %20 and the question
        // mark as %3F; an empty response means no scene matched.
        services.expect(requestTo(SERVICES + "/api/ai/assist/data/getADEParams/%E5%A4%A9%E6%B0%94%20today%3F")).andRespond(withSuccess("{\"response\":{}}", MediaType.APPLICATION_JSON));
        // With a sceneCode in the body, getADEParams is posted to without a path segment, and the
        // recast is read from the nested response.body.response.
        services.expect(requestTo(SERVICES + "/api/ai/assist/data/getADEParams")).andExpect(jsonPath("$.sceneCode").value("S002"))
                .andRespond(withSuccess("{\"response\":{\"body\":{\"response\":{\"recast\":{\"S002\":[]}}}}}", MediaType.APPLICATION_JSON));
        answer(services, KNOWLEDGE_MAP + "/scene/maps", "{\"data\":{\"code\":\"S002\",\"actionId\":\"stock_query\"}}");
        answer(services, KNOWLEDGE_MAP + "/execution/rule", "{\"data\":{\"actionMetadatas\":[{\"actionId\":\"stock_query\"}]}}");

        // No scene matched: a fixed message is returned in data, and no knowledge-map call is made
        // for it.
        assertThat(call("get/querySchema", "{\"tenantId\":\"t1\",\"question\":\"天气 today?\"}").getJSONObject("response").getString("data")).isEqualTo("没匹配到场景，谢谢");
        // The scene's only action has neither the BMD_GENERAL_ prefix nor a querySchema, so the
        // answer is a message that names the scene code.
        assertThat(call("get/querySchema", "{\"tenantId\":\"t1\",\"sceneCode\":\"S002\",\"question\":\"库存\"}").getJSONObject("response").getString("data"))
                .isEqualTo("场景编号：S002对应的数据流中未包含边缘数据中台的查询方案，谢谢");
        services.verify();
    }

    @Test
    void downloadLogSendsTheTenantsRowsToFileParsing() throws Exception {
        // Clearing the table first leaves exactly the three rows below, two of them for t1.
        jdbcTemplate.update("DELETE FROM agile_data_log");
        logRow(1001, "t1", "alice", 1, "sales of may", "web", "平台问题", "2026-01-05 10:00:00");
        logRow(1002, "t1", "bob", 0, "stock level", "app", "ISV配置问题", "2026-02-10 10:00:00");
        logRow(2001, "t2", "carol", 1, "sales total", "web", "平台问题", "2026-01-20 10:00:00");
        MockRestServiceServer services = services();
        // Only the two t1 rows are sent, in one sheet; the row with success 0 gets successString
        // 失败 and its create time as text.
        services.expect(requestTo(SERVICES + "/fileparsing/getDmcShareUrl"))
                .andExpect(jsonPath("$.fileData[0].name").value("问题速查"))
                .andExpect(jsonPath("$.fileData[0].data.length()").value(2))
                .andExpect(jsonPath("$.fileData[0].data[1].successString").value("失败"))
                .andExpect(jsonPath("$.fileData[0].data[1].createTimeString").value("2026-02-10 10:00:00"))
                .andRespond(withSuccess("{\"data\":\"http://127.0.0.1:18080/files/a.xlsx\"}", MediaType.APPLICATION_JSON));

        // The handler returns the URL from the file-parsing answer unchanged.
        assertThat(call("download/log", "{\"tenantId\":\"t1\"}").getString("data")).isEqualTo("http://127.0.0.1:18080/files/a.xlsx");
        services.verify();
    }
}
