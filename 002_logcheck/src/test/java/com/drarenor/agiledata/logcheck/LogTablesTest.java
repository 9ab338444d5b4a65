/*
 * Checks get/adt/log filtering and paging, its tenant scope when no tenantId is given, and the
 * round trip of deal rows through get/deal/log and delete/deal/log. Before each test, both tables
 * are emptied and five rows are inserted: 1001 to 1003 for t1 and 2001 and 2002 for t2. Deal rows
 * are written directly with AgileDataDealLogDao.batchInsert and read back over HTTP.
 */
package com.drarenor.agiledata.logcheck;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.agiledata.logcheck.dao.AgileDataDealLogDao;
import com.drarenor.agiledata.logcheck.model.AgileDataDealLog;
import com.drarenor.agiledata.logcheck.util.LogUtils;
import com.drarenor.agiledata.logcheck.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;

/**
 * get/adt/log, get/deal/log and delete/deal/log on rows in MariaDB, through the host's dispatcher.
 */
class LogTablesTest extends HostTestSupport {

    @Autowired
    private AgileDataDealLogDao agileDataDealLogDao;

    @BeforeEach
    void rows() {
        jdbcTemplate.update("DELETE FROM agile_data_log");
        jdbcTemplate.update("DELETE FROM agile_data_deal_log");
        logRow(1001, "t1", "alice", 1, "sales of may", "web", "平台问题", "2026-01-05 10:00:00");
        logRow(1002, "t1", "bob", 0, "stock level", "app", "ISV配置问题", "2026-02-10 10:00:00");
        logRow(1003, "t1", "alice", 0, "sales by region", "app", "平台问题", "2026-03-15 10:00:00");
        logRow(2001, "t2", "carol", 1, "sales total", "web", "平台问题", "2026-01-20 10:00:00");
        logRow(2002, "t2", "dave", 0, "orders", "web", "非支持类问题", "2026-04-01 10:00:00");
    }

    /** the serial numbers answered, then the total. */
    private List<Object> adtLog(String body, String... headers) throws Exception {
        // Each generateSerialNo is added as a Long and the total is added as an Integer, so
        // expectations mix values like 1001L and 3.
        JSONObject result = call("get/adt/log", body, headers);
        List<Object> serialNos = new ArrayList<>();
        for (Object row : result.getJSONArray("data")) {
            serialNos.add(((JSONObject) row).getLongValue("generateSerialNo"));
        }
        serialNos.add(result.getInteger("total"));
        return serialNos;
    }

    @Test
    void adtLogFiltersTheTenantsRows() throws Exception {
        assertThat(adtLog("{\"tenantId\":\"t1\"}")).containsExactly(1001L, 1002L, 1003L, 3);
        // message matches a substring of the question, which here picks the two "sales" rows.
        assertThat(adtLog("{\"tenantId\":\"t1\",\"message\":\"sales\"}")).containsExactly(1001L, 1003L, 2);
        // success is sent as the string "0" and matches rows stored with 0.
        assertThat(adtLog("{\"tenantId\":\"t1\",\"success\":\"0\"}")).containsExactly(1002L, 1003L, 2);
        assertThat(adtLog("{\"tenantId\":\"t1\",\"userName\":\"alice\",\"sourceCode\":\"app\"}")).containsExactly(1003L, 1);
        assertThat(adtLog("{\"tenantId\":\"t1\",\"problemType\":\"ISV配置问题\"}")).containsExactly(1002L, 1);
        assertThat(adtLog("{\"tenantId\":\"t1\",\"messageId\":\"1003\"}")).containsExactly(1003L, 1);
        // Only rows whose create_time falls inside the window are returned.
        assertThat(adtLog("{\"tenantId\":\"t1\",\"timeStart\":\"2026-02-01 00:00:00\",\"timeEnd\":\"2026-03-31 00:00:00\"}"))
                .containsExactly(1002L, 1003L, 2);
        // Page 2 of size 2 holds only the third row, while total stays at the full count of 3.
        assertThat(adtLog("{\"tenantId\":\"t1\",\"pageSize\":\"2\",\"pageNum\":\"2\"}")).containsExactly(1003L, 3);
        // The user name and the question both contain single quotes, and the filter must still
        // match exactly this row.
        logRow(1004, "t1", "o'neil", 1, "it's stock", "web", "平台问题", "2026-05-01 10:00:00");
        assertThat(adtLog("{\"tenantId\":\"t1\",\"userName\":\"o'neil\",\"message\":\"it's\"}")).containsExactly(1004L, 1);
    }

    @Test
    void adtLogWithoutTenantReadsEveryTenantForSuperadminElseTheUsersTenants() throws Exception {
        // admin without a tenantId reads every tenant's rows in ascending create_time order, which
        // places t2's 2001 between 1001 and 1002.
        assertThat(adtLog("{\"userId\":\"admin\"}")).containsExactly(1001L, 2001L, 1002L, 1003L, 2002L, 5);

        // The IAM tenants call is answered only when carol's token arrives in the auth header.
        MockRestServiceServer iam = services();
        iam.expect(requestTo(SERVICES + "/api/iam/v2/user/tenants"))
                .andExpect(header("digi-middleware-auth-user", "carol-token"))
                .andRespond(withSuccess("{\"data\":[{\"id\":\"t2\",\"name\":\"t2 name\"}]}", MediaType.APPLICATION_JSON));
        // carol reads only the rows of t2, the one tenant IAM lists for her.
        assertThat(adtLog("{\"userId\":\"carol-id\"}", "digi-middleware-auth-user", "carol-token")).containsExactly(2001L, 2002L, 2);
        iam.verify();
    }

    private AgileDataDealLog dealLog(String pinpointId, String moduleId, List<JSONObject> scrumbiDealLog) {
        // Builds a deal row for serial 1002. The reason passes through escapeSqlNoSubappend before
        // storage while suggest is stored as given, and both read back as the plain text.
        AgileDataDealLog log = AgileDataDealLog.buildAgileDataDealLog("1002", pinpointId, moduleId, LogUtils.buildModuleId(moduleId));
        log.getScrumbiDealLog().addAll(scrumbiDealLog);
        log.setReason(StringUtil.escapeSqlNoSubappend("can't read 'stock'"));
        log.setSuggest("check 'stock'");
        return log;
    }

    private JSONObject sql(String model) {
        // The quoted literal in selectSQL checks that SQL text containing quotes survives the
        // round trip.
        return JSON.parseObject("{\"modelName\":\"" + model + "\",\"selectSQL\":\"SELECT * FROM " + model + " WHERE a = 'x'\",\"totalSQL\":\"SELECT count(*) FROM " + model + "\"}");
    }

    @Test
    void dealLogReadsBackWhatBatchInsertWrote() throws Exception {
        JSONObject analysis = JSON.parseObject("{\"input\":{\"metric\":\"stock\"},\"result\":{\"result\":\"ok\"},\"step\":\"" + LogUtils.ADT_METRIC_GET_ANALYSIS + "\"}");
        // Three rows are written: ADT and DCC under pinpoint pp_1, and DCC under pp1.
        assertThat(agileDataDealLogDao.batchInsert(Arrays.asList(
                dealLog("pp_1", LogUtils.MODULE_ADT, List.of(analysis)),
                dealLog("pp_1", LogUtils.MODULE_DCC, List.of(sql("stock"), sql("orders"))),
                dealLog("pp1", LogUtils.MODULE_DCC, List.of(sql("stock")))))).isTrue();

        // Only the two pp_1 rows come back, ADT first and then DCC; the pp1 row is not among them.
        JSONArray rows = call("get/deal/log", "{\"messageId\":\"1002\"}").getJSONArray("data");
        assertThat(rows).hasSize(2);
        // analysisParams equals the input of the scrumbi entry whose step is
        // ADT_METRIC_GET_ANALYSIS.
        assertThat(rows.getJSONObject(0).getJSONObject("analysisParams")).isEqualTo(JSON.parseObject("{\"metric\":\"stock\"}"));
        assertThat(rows.getJSONObject(0).getString("reason")).isEqualTo("can't read 'stock'");
        assertThat(rows.getJSONObject(0).getString("suggest")).isEqualTo("check 'stock'");
        List<String> sqlList = rows.getJSONObject(1).getJSONArray("sqlList").toJavaList(String.class);
        assertThat(sqlList).hasSize(2);
        // Each SQL entry comes back as a JSON string that parses to the object written.
        assertThat(JSON.parseObject(sqlList.get(1))).isEqualTo(sql("orders"));

        // An unknown message id gives an empty array, not null.
        assertThat(call("get/deal/log", "{\"messageId\":\"9999\"}").getJSONArray("data")).isEmpty();
    }

    @Test
    void deleteDealLogResetsTheLogRow() throws Exception {
        // One deal row for 1002 gives the delete something to remove.
        agileDataDealLogDao.batchInsert(List.of(dealLog("pp_1", LogUtils.MODULE_ADT, List.of())));

        // The delete answers true, turns row 1002's log_save_success from the 'Y' that logRow set
        // back to 'N', and removes every deal row.
        assertThat(call("delete/deal/log", "{\"generateSerialNo\":\"1002\"}").getJSONObject("response").getBoolean("data")).isTrue();
        assertThat(jdbcTemplate.queryForObject("SELECT log_save_success FROM agile_data_log WHERE generate_serial_no = 1002", String.class)).isEqualTo("N");
        assertThat(jdbcTemplate.queryForObject("SELECT count(*) FROM agile_data_deal_log", Integer.class)).isZero();
    }
}
