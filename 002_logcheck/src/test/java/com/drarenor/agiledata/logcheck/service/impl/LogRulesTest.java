/*
 * Plain unit tests, with no Spring context, of the static rules on deal logs and request contexts.
 * They cover how a failed log gets its problem type, reason and suggestion, how the DCC handler
 * folds warning steps into its reason, how recast filters become request params and a date
 * interval, and how last month's bounds are formatted. The helpers build steps and failed EE logs
 * so that each case differs only in its step codes and outputs.
 */
package com.drarenor.agiledata.logcheck.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.agiledata.logcheck.model.ActionParams;
import com.drarenor.agiledata.logcheck.model.AdeRequest;
import com.drarenor.agiledata.logcheck.model.AgileDataDealLog;
import com.drarenor.agiledata.logcheck.model.AgileDataDealLogParams;
import com.drarenor.agiledata.logcheck.model.BaseParam;
import com.drarenor.agiledata.logcheck.model.Context;
import com.drarenor.agiledata.logcheck.model.ReportScene;
import com.drarenor.agiledata.logcheck.util.DateTimeUtil;
import com.drarenor.agiledata.logcheck.util.LogUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules that the sync's analysis and the data pull requests rest on.
 */
class LogRulesTest {

    /**
     * One log step: a code, its output parsed from the given JSON, and a suggestion.
     */
    private static AgileDataDealLogParams step(String code, String result, String suggestion) {
        return new AgileDataDealLogParams().setCode(code).setOutParam(JSON.parseObject(result)).setSuggestion(suggestion);
    }

    /**
     * An EE log built with the fixed ids 1002 and tr_1, holding the given steps in order and
     * marked failed with N.
     */
    private static AgileDataDealLog failed(AgileDataDealLogParams... params) {
        AgileDataDealLog log = AgileDataDealLog.buildAgileDataDealLog("1002", "tr_1", LogUtils.MODULE_EE, LogUtils.MODULE_EE_DESC);
        log.getParams().addAll(List.of(params));
        log.setSuccess("N");
        return log;
    }

    @Test
    void failedLogsAreClassifiedByTheFirstCodePrefix() {
        // The u.101 step decides here: its output text becomes the reason and its suggestion
        // becomes the suggest.
        AgileDataDealLog isv = AgileDataDealLog.dealErrorLog(failed(step("1", "{\"result\":\"x\"}", "s0"), step("u.101", "{\"output\":\"no field 'qty'\"}", "配置字段")));
        assertThat(isv.getProblemType()).isEqualTo("ISV配置问题");
        // Single quotes in the reason come back doubled, so 'qty' reads ''qty''.
        assertThat(isv.getReason()).isEqualTo("no field ''qty''");
        assertThat(isv.getSuggest()).isEqualTo("配置字段");

        // When the output has neither a result nor an output key, the whole object is the reason;
        // the prefix K gives 非支持类问题.
        assertThat(AgileDataDealLog.dealErrorLog(failed(step("K.2", "{\"a\":1}", "s"))).getReason()).isEqualTo("{\"a\":1}");
        assertThat(AgileDataDealLog.dealErrorLog(failed(step("K.2", "{\"a\":1}", "s"))).getProblemType()).isEqualTo("非支持类问题");
        // The prefix P gives 平台问题, and the step's own suggestion is replaced by one that holds the
        // id 1002 in full-width brackets.
        AgileDataDealLog platform = AgileDataDealLog.dealErrorLog(failed(step("P.1", "{\"result\":\"down\"}", "ignored")));
        assertThat(platform.getProblemType()).isEqualTo("平台问题");
        assertThat(platform.getSuggest()).contains("（1002）");

        // Only a failed log is classified: a success of - leaves problemType null.
        AgileDataDealLog fresh = failed(step("P.1", "{\"result\":\"down\"}", "s")).setSuccess("-");
        assertThat(AgileDataDealLog.dealErrorLog(fresh).getProblemType()).isNull();
    }

    @Test
    void warningStepsBecomeTheDccReasonAndTheDcdSqlReplacesItsLog() {
        AgileDataDealLog dcc = AgileDataDealLog.buildAgileDataDealLog("1002", "tr_1", LogUtils.MODULE_DCC, LogUtils.MODULE_DCC_DESC);
        // Two warning steps around a success step; both warnings carry the same suggestion.
        dcc.getParams().addAll(List.of(step(LogUtils.WARING, "{\"result\":\"can't scan\"}", "加索引"), step(LogUtils.SUCCESS, "{\"result\":\"ok\"}", "none"),
                step(LogUtils.WARING, "{\"result\":\"big\"}", "加索引")));
        dcc.setWaring(true);
        dcc.getScrumbiDealLog().add(new JSONObject());
        dcc.setSqlObject(List.of(JSON.parseObject("{\"modelName\":\"stock\"}")));

        // handleLog joins only the warning results, each followed by ;<br> with quotes doubled,
        // and keeps a repeated suggestion once.
        new DccHandle().handleLog(dcc);
        assertThat(dcc.getReason()).isEqualTo("can''t scan;<br>big;<br>");
        assertThat(dcc.getSuggest()).isEqualTo("加索引;<br>");
        // The entry added before handleLog is gone: the scrumbi list now holds the sql objects.
        assertThat(dcc.getScrumbiDealLog()).containsExactly(JSON.parseObject("{\"modelName\":\"stock\"}"));
    }

    @Test
    void recastFiltersMergeDateBoundsAndKeepOutputColumns() {
        // The action sales with two param lists: one of date and amount, one of date and region.
        ActionParams action = new ActionParams("sales", List.of(new BaseParam("date"), new BaseParam("amount")), List.of(new BaseParam("date"), new BaseParam("region")));
        Object recast = JSON.parseArray("[{\"name\":\"filter\",\"condition\":{\"items\":["
                + "{\"left\":\"date\",\"op\":\"lte\",\"right\":\"2026-12-31\",\"right_value_type\":\"date\"},"
                + "{\"left\":\"date\",\"op\":\"gte\",\"right\":\"2026-12-01\",\"right_value_type\":\"date\"},"
                + "{\"left\":\"region\",\"op\":\"eq\",\"right\":\"east\",\"right_value_type\":\"string\"}]}},"
                + "{\"name\":\"limit\",\"condition\":{\"statistics\":[{\"startPos\":\"0\",\"endPos\":\"20\"}]}}]");
        Object defaults = JSON.parseArray("[{\"name\":\"limit\",\"condition\":{\"statistics\":[{\"endPos\":\"5\"}]}}]");
        // The lte and gte items on date merge into one lower#upper value, with the lower bound
        // first even though it was listed second; region eq gives region, and the store entry of
        // the passed map is kept.
        Map<String, Object> built = Context.buildParam(recast, new HashMap<>(Map.of("store", "s1")), action, defaults, List.of());
        assertThat((Map<String, Object>) built.get("param")).containsEntry("date", "2026-12-01#2026-12-31").containsEntry("region", "east")
                .containsEntry("store", "s1");
        List<JSONObject> newRecast = (List<JSONObject>) built.get("recast");
        // The filter keeps two of its three items, and the request's own limit wins over the
        // default endPos 5.
        assertThat(newRecast.get(0).getJSONObject("condition").getJSONArray("items")).hasSize(2);
        assertThat(newRecast.get(1).getJSONObject("condition").getJSONArray("statistics").getJSONObject(0))
                .containsEntry("startPos", "0").containsEntry("endPos", "20");

        Object defaultFilter = JSON.parseArray("[{\"name\":\"filter\",\"condition\":{\"items\":[{\"left\":\"region\",\"op\":\"eq\",\"right\":\"east\"}]}}]");
        Object onlyLimit = JSON.parseArray("[{\"name\":\"limit\",\"condition\":{\"statistics\":[{\"endPos\":\"20\"}]}}]");
        // A default filter is not added to a recast that has only a limit, so the result holds the
        // single limit entry.
        assertThat((List<JSONObject>) Context.buildParam(onlyLimit, new HashMap<>(), action, defaultFilter, List.of()).get("recast")).hasSize(1);

        AdeRequest request = new AdeRequest();
        request.setSceneCode("S001");
        request.setRecast(Map.of("S001", JSON.parseArray("[{\"name\":\"filter\",\"condition\":{\"items\":[{\"left\":\"region\",\"left_value_type\":\"string\",\"right\":\"east\"},"
                + "{\"left\":\"date\",\"left_value_type\":\"date\",\"right\":\"2026-12-31\"},{\"left\":\"date\",\"left_value_type\":\"date\",\"right\":\"2026-12-01\"}]}}]")));
        // processingRequest merges the two date items of the scene's recast into one interval,
        // lower bound first, under filed=date; the string-typed region item adds none.
        Context context = Context.processingRequest(request, "instant", new ReportScene());
        assertThat(context.getBizParams().getDimensionInterval().toString()).isEqualTo("{data=[{filed=date, interval=2026-12-01#2026-12-31}]}");
    }

    @Test
    void monthBoundsTakeAnyOutputPattern() {
        // Both bounds depend on today, so they are compared against java.time results rather than
        // fixed strings; the given pattern shapes the output.
        LocalDate lastMonth = LocalDate.now().minusMonths(1);
        assertThat(DateTimeUtil.getfirstDayOfLastMonth("yyyyMMdd")).isEqualTo(lastMonth.withDayOfMonth(1).format(DateTimeFormatter.BASIC_ISO_DATE));
        assertThat(DateTimeUtil.getLastDayOfLastMonth("yyyyMMdd")).isEqualTo(lastMonth.withDayOfMonth(lastMonth.lengthOfMonth()).format(DateTimeFormatter.BASIC_ISO_DATE));
    }
}
