package com.drarenor.agiledata.logcheck.util;

import com.drarenor.agiledata.logcheck.model.AgileDataDealLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The modules whose logs are checked (ids as the log center names the apps), the steps and
 * result codes that their step logs carry.
 */
public final class LogUtils {

    //============ modules ============
    public static final String MODULE_ADT = "athena-adt";
    public static final String MODULE_ADT_DESC = "问句解析";
    public static final String MODULE_SCRUMBI = "scrumbi";
    public static final String MODULE_SCRUMBI_DESC = "大模型";
    public static final String MODULE_ADE = "agiledataengine";
    public static final String MODULE_ADE_DESC = "敏捷数据引擎";
    public static final String MODULE_EE = "executionEngine";
    public static final String MODULE_EE_DESC = "执行引擎";
    public static final String MODULE_RECAST = "recast";
    public static final String MODULE_RECAST_DESC = "配方";
    public static final String MODULE_DCD = "dcdpinteract";
    public static final String MODULE_DCD_DESC = "数据中台内调";
    public static final String MODULE_DCC = "DCC";
    public static final String MODULE_DCC_DESC = "数据计算";

    private static final Map<String, String> MODULE_DESC = new HashMap<>(8);

    static {
        MODULE_DESC.put(MODULE_ADT, MODULE_ADT_DESC);
        MODULE_DESC.put(MODULE_SCRUMBI, MODULE_SCRUMBI_DESC);
        MODULE_DESC.put(MODULE_ADE, MODULE_ADE_DESC);
        MODULE_DESC.put(MODULE_EE, MODULE_EE_DESC);
        MODULE_DESC.put(MODULE_RECAST, MODULE_RECAST_DESC);
        MODULE_DESC.put(MODULE_DCD, MODULE_DCD_DESC);
        MODULE_DESC.put(MODULE_DCC, MODULE_DCC_DESC);
    }

    //============ result codes ============
    public static final String SUCCESS = "0";
    public static final String WARING = "1";

    //============ steps ============
    /** steps that end the question: no application, target or scene found. */
    public static final String DISCARD_APPLICATION_STEP = "discard_application";
    public static final String DISCARD_TARGET_STEP = "discard_target";
    public static final String DISCARD_SCENE_STEP = "discard_scene";
    /** restatement steps: with and without a specific recast. */
    public static final String RECAST_HAVE_STEP = "have_specificRecast";
    public static final String RECAST_NOT_HAVE_STEP = "discard_specificRecast";
    public static final String ADT_METRIC_GET_ANALYSIS = "metric_get_analysis";
    /** the final step of each large-model prompt. */
    public static final String SB_LITE_FINAL_STEP = "scrumbi_lite_final";
    public static final String SB_STANDARD_FINAL_STEP = "scrumbi_standard_final";
    public static final String SB_ANALYSIS_FINAL_STEP = "scrumbi_analysis_final";
    public static final String SB_DEBUG_MODE_FINAL_STEP = "scrumbi_debug_mode_final";
    public static final String SB_DEBUG_FINAL_STEP = "scrumbi_debug_final";
    public static final String SB_PR_DEBUG_FINAL_STEP = "scrumbi_pr_debug_final";
    public static final String SB_METRIC_FINAL_STEP = "scrumbi_metric_final";
    public static final String SB_PARAM_FINAL_STEP = "scrumbi_param_final";
    public static final String ADE_FINAL_STEP = "ade_final";
    public static final String EE_Action_FINAL_STEP = "ee_action_final";
    public static final String EE_METRIC_FINAL_STEP = "ee_metric_final";
    public static final String DCD_FINAL_STEP = "dcd_final";
    public static final String DCD_GET_SQL_STEP = "dcd_get_sql";
    public static final String DCC_FINAL_STEP = "dcc_final";

    private LogUtils() {
    }

    /**
     * The reason text of a step log's result, as AgileDataDealLog.buildReason reads it.
     */
    public static String buildReason(Log log) {
        return AgileDataDealLog.buildReason(AgileDataDealLog.buildParams(log));
    }

    /**
     * The module's description for a module's app id, the app id itself otherwise.
     */
    public static String buildModuleId(String appId) {
        return MODULE_DESC.getOrDefault(appId, appId);
    }

    /**
     * One step log, the JSON after "_请求过程为_" in a log center message.
     */
    @Data
    @NoArgsConstructor
    public static class Log implements Serializable {

        private static final long serialVersionUID = 1L;

        private String input;

        private String result;

        private String logType;

        private String step;

        private String code;

        private String suggestion;
    }
}
