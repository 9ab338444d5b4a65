package com.drarenor.agiledata.logcheck.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.agiledata.logcheck.anylaze.IAnalyzer;
import com.drarenor.agiledata.logcheck.config.XxlJobConfig;
import com.drarenor.agiledata.logcheck.dao.AgileDataLogDao;
import com.drarenor.agiledata.logcheck.dto.AgileDataDownloadDto;
import com.drarenor.agiledata.logcheck.dto.AnalysisResultDto;
import com.drarenor.agiledata.logcheck.dto.ResultDto;
import com.drarenor.agiledata.logcheck.dto.UserChangeTenantIdDto;
import com.drarenor.agiledata.logcheck.dto.UserDO;
import com.drarenor.agiledata.logcheck.dto.UserLoginDto;
import com.drarenor.agiledata.logcheck.entity.AgileDataDealLogEntity;
import com.drarenor.agiledata.logcheck.model.AdeBaseRequest;
import com.drarenor.agiledata.logcheck.model.AdeInstantRequest;
import com.drarenor.agiledata.logcheck.model.AdeLogRequest;
import com.drarenor.agiledata.logcheck.model.AdeRequest;
import com.drarenor.agiledata.logcheck.model.AgileDataDealLog;
import com.drarenor.agiledata.logcheck.model.AgileDataDealLogParams;
import com.drarenor.agiledata.logcheck.model.AgileDataLog;
import com.drarenor.agiledata.logcheck.model.ExcelSheet;
import com.drarenor.agiledata.logcheck.model.PixBackendResonse;
import com.drarenor.agiledata.logcheck.model.ReportScene;
import com.drarenor.agiledata.logcheck.model.ScrumBiModelLog;
import com.drarenor.agiledata.logcheck.model.Skill;
import com.drarenor.agiledata.logcheck.model.SkillEnum;
import com.drarenor.agiledata.logcheck.model.SubLogParams;
import com.drarenor.agiledata.logcheck.model.SyncRequest;
import com.drarenor.agiledata.logcheck.model.Usage;
import com.drarenor.agiledata.logcheck.pojo.LmcLog;
import com.drarenor.agiledata.logcheck.service.AdtService;
import com.drarenor.agiledata.logcheck.service.BmdService;
import com.drarenor.agiledata.logcheck.service.DataSnapshotService;
import com.drarenor.agiledata.logcheck.service.DcpService;
import com.drarenor.agiledata.logcheck.service.EchoService;
import com.drarenor.agiledata.logcheck.service.ExportService;
import com.drarenor.agiledata.logcheck.service.FileParsingService;
import com.drarenor.agiledata.logcheck.service.IamService;
import com.drarenor.agiledata.logcheck.service.LmcService;
import com.drarenor.agiledata.logcheck.service.ThemeMapService;
import com.drarenor.agiledata.logcheck.service.client.ILogCheckEntryService;
import com.drarenor.agiledata.logcheck.util.DateTimeUtil;
import com.drarenor.agiledata.logcheck.util.JsonUtil;
import com.drarenor.agiledata.logcheck.util.LogUtils;
import com.drarenor.agiledata.logcheck.util.StringUtil;
import com.drarenor.app.common.DWApplicationPropertiesUtils;
import com.drarenor.app.service.DWServiceContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * Spring service bean registered under the name LogCheckEntryService; the static sets and lists
 * below are filled by the constructor rather than by static initializers, so every instance shares
 * and appends to the same collections.
 */
@Service("LogCheckEntryService")
public class LogCheckEntryService implements ILogCheckEntryService {

    //无日志判断缓存
    private static final Map<String, Integer> COUNT_NO_LOGS = Collections.synchronizedMap(new HashMap<>(500));

    //提问日志按下划线拆分后技能标识所在位置
    private static final int SKILL_KEY_INDEX = 7;

    //场景调用链路
    private static final Set<String> APPIDS_SCENE_ONE = new LinkedHashSet<>(5);

    //指标或单数据集调用链路
    private static final Set<String> APPIDS_METRIC_OR_ONE_DATASET_TWO = new LinkedHashSet<>(5);

    //云端数据集调用链路
    private static final Set<String> APPIDS_CLOUD_DATASET_THREE = new LinkedHashSet<>(5);

    //本地数据集调用链路
    private static final Set<String> APPIDS_LOCAL_DATASET_FOUR = new LinkedHashSet<>(5);

    // 看板
    private static final Set<String> APPIDS_KANBAN_FIVE = new LinkedHashSet<>(1);
    /**
     * The two extra kanban sets and the second PPT and Excel sets are filled in the constructor
     * but buildTraceLog only reads the first set of each group.
     */
    private static final Set<String> APPIDS_KANBAN_FIVE_ONE = new LinkedHashSet<>(1);
    private static final Set<String> APPIDS_KANBAN_FIVE_TWO = new LinkedHashSet<>(1);

    //ppt
    private static final Set<String> APPIDS_PPT_SIX = new LinkedHashSet<>(1);
    private static final Set<String> APPIDS_PPT_SIX_ONE = new LinkedHashSet<>(1);
    private static final Set<String> APPIDS_PPT_SIX_TWO = new LinkedHashSet<>(1);

    //excel 对话
    private static final Set<String> APPIDS_EXCEL_SEVEN = new LinkedHashSet<>(3);
    /**
     * Route sets are consulted by buildTraceLog: route 1 to 7 each select one set, and every app
     * id in it that has no log entry for the trace gets a placeholder entry.
     */
    private static final Set<String> APPIDS_EXCEL_SEVEN_ONE = new LinkedHashSet<>(3);

    /**
     * 对话日志 excel导出模版表头
     */
    private static final ArrayList<String> agileDataLogDownloadHeader = new ArrayList<>(11);
    /**
     * Header and key lists form pairs used by ExcelSheet.build: the column at position i takes its
     * title from the header list and its value from the field named at position i of the key list,
     * so both lists must always be appended in step.
     */
    private static final ArrayList<String> agileDataLogDataDownloadKey = new ArrayList<>(11);

    /**
     * agileDataLog excel导出模版表头
     */
    private static final ArrayList<String> agileDataLogHeader = new ArrayList<>(13);

    /**
     * agileDataLog excel导出模版数据key
     */
    private static final ArrayList<String> agileDataLogDataKey = new ArrayList<>(13);

    /**
     * 技能集
     */
    public static final List<Skill> skills = new ArrayList<>(4);

    /**
     * Fills the route sets, the two header/key column pairs and the skill list; since all of these
     * are static, the content they hold depends on this constructor having run before any request
     * method reads them.
     */
    public LogCheckEntryService() {
        // Route 1 (scene) expects the engine, execution engine, recast, dcdpinteract and DCC
        // components; missing ones become placeholder entries in buildTraceLog.
        APPIDS_SCENE_ONE.add("agiledataengine");
        APPIDS_SCENE_ONE.add("executionEngine");
        APPIDS_SCENE_ONE.add("recast");
        APPIDS_SCENE_ONE.add("dcdpinteract");
        APPIDS_SCENE_ONE.add("DCC");
        APPIDS_METRIC_OR_ONE_DATASET_TWO.add("agiledataengine");
        APPIDS_METRIC_OR_ONE_DATASET_TWO.add("executionEngine");
        APPIDS_METRIC_OR_ONE_DATASET_TWO.add("dcdpinteract");
        APPIDS_METRIC_OR_ONE_DATASET_TWO.add("DCC");

        APPIDS_CLOUD_DATASET_THREE.add("agiledataengine");
        APPIDS_CLOUD_DATASET_THREE.add("dcdpinteract");
        APPIDS_CLOUD_DATASET_THREE.add("datacenter");

        APPIDS_LOCAL_DATASET_FOUR.add("agiledataengine");
        APPIDS_LOCAL_DATASET_FOUR.add("datacenter");


        APPIDS_KANBAN_FIVE.add("agiledataecho");
        APPIDS_KANBAN_FIVE_ONE.add("agiledataengine");
        APPIDS_KANBAN_FIVE_TWO.add("agiledataengine");


        APPIDS_LOCAL_DATASET_FOUR.add("datacenter");

        APPIDS_PPT_SIX.add("fileparsing");

        APPIDS_PPT_SIX_ONE.add("agiledataengine");
        APPIDS_PPT_SIX_ONE.add("datacenter");

        APPIDS_PPT_SIX_TWO.add("fileparsing");

        APPIDS_EXCEL_SEVEN.add("fileparsing");
        APPIDS_EXCEL_SEVEN.add("scrumbi");
        APPIDS_EXCEL_SEVEN.add("agiledataengine");

        APPIDS_EXCEL_SEVEN_ONE.add("scrumbi");
        APPIDS_EXCEL_SEVEN_ONE.add("agiledataengine");

        // Each header add is followed by its key add so the download columns stay aligned; for
        // example column 6 is titled by the success header and filled from the "error" field of
        // AgileDataDownloadDto.
        agileDataLogDownloadHeader.add("问句");
        agileDataLogDataDownloadKey.add("question");

        agileDataLogDownloadHeader.add("链路");
        agileDataLogDataDownloadKey.add("traceId");

        agileDataLogDownloadHeader.add("提问时间");
        agileDataLogDataDownloadKey.add("gptTime");

        agileDataLogDownloadHeader.add("提问人");
        agileDataLogDataDownloadKey.add("userName");

        agileDataLogDownloadHeader.add("租户");
        agileDataLogDataDownloadKey.add("tenantName");

        agileDataLogDownloadHeader.add("是否成功");
        agileDataLogDataDownloadKey.add("error");

        agileDataLogDownloadHeader.add("组件");
        agileDataLogDataDownloadKey.add("appId");

        agileDataLogDownloadHeader.add("入参");
        agileDataLogDataDownloadKey.add("message");

        agileDataLogDownloadHeader.add("出参");
        agileDataLogDataDownloadKey.add("log");

        agileDataLogDownloadHeader.add("调用时间");
        agileDataLogDataDownloadKey.add("createDate");

        agileDataLogDownloadHeader.add("处理时间");
        agileDataLogDataDownloadKey.add("modifyDate");

        agileDataLogDownloadHeader.add("问句类型");
        agileDataLogDataDownloadKey.add("questionType");

        agileDataLogDownloadHeader.add("语义步骤");
        agileDataLogDataDownloadKey.add("stepName");

        agileDataLogDownloadHeader.add("输入token");
        agileDataLogDataDownloadKey.add("inputToken");

        agileDataLogDownloadHeader.add("输出token");
        agileDataLogDataDownloadKey.add("outputToken");

        agileDataLogDownloadHeader.add("总token");
        agileDataLogDataDownloadKey.add("totalToken");

        // Columns for the question-detail export of downloadLog; "id" and "successString" are
        // values that alterLogs fills in before the export.
        agileDataLogHeader.add("序号");
        agileDataLogDataKey.add("id");

        agileDataLogHeader.add("是否成功");
        agileDataLogDataKey.add("successString");

        agileDataLogHeader.add("问题类型");
        agileDataLogDataKey.add("problemType");

        agileDataLogHeader.add("用户名称");
        agileDataLogDataKey.add("userName");

        agileDataLogHeader.add("问句");
        agileDataLogDataKey.add("question");

        agileDataLogHeader.add("异常信息");
        agileDataLogDataKey.add("errorAnswer");

        agileDataLogHeader.add("调用方式");
        agileDataLogDataKey.add("sourceName");

        agileDataLogHeader.add("回答时间");
        agileDataLogDataKey.add("createTimeString");

        agileDataLogHeader.add("消息ID");
        agileDataLogDataKey.add("generateSerialNo");

        agileDataLogHeader.add("租户名称");
        agileDataLogDataKey.add("tenantName");

        agileDataLogHeader.add("租户ID");
        agileDataLogDataKey.add("tenantId");

        agileDataLogHeader.add("用户ID");
        agileDataLogDataKey.add("userId");

        agileDataLogHeader.add("应用名称");
        agileDataLogDataKey.add("applicationName");

        agileDataLogHeader.add("应用编号");
        agileDataLogDataKey.add("applicationCode");


        // Returned as-is by getSkills; the first argument is the skill key that request filters
        // compare against field 7 of question log messages.
        skills.add(new Skill("0", "BI", "智能问数"));
        skills.add(new Skill("1", "PPT", "对话生成PPT"));
        skills.add(new Skill("2", "分析师", "智能分析师"));
        skills.add(new Skill("3", "对话看板", "对话生成看板"));
        skills.add(new Skill("3.1", "归因分析", "归因分析"));
        skills.add(new Skill("4", "excel问数", "Excel问数"));
    }

    /**
     * Several informational timings and sync results are written at error level, so they appear
     * even when the logger is limited to errors.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(LogCheckEntryService.class);


    /**
     * Builds the instant smart-data answer for getSmartData; the second argument names the request
     * mode.
     */
    @Autowired
    private IAnalyzer analyzer;

    @Autowired
    private IamService iamService;
    @Autowired
    private DataSnapshotService dataSnapshotService;
    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    private BmdService bmdService;
    @Autowired
    private DcpService dcpService;
    /**
     * Log-center client used by every query below; getdevLogsByParams serves the PAAS path and
     * getdevLogsByParamsNoPression the other paths, both taking tenant, locale, page size, page
     * number, token and a filter map.
     */
    @Autowired
    private LmcService lmcService;
    @Autowired
    OperatePlatformApiServiceHelper operatePlatformApiServiceHelper;
    @Autowired
    private ExportService exportService;
    @Autowired
    private EchoService echoService;
    @Autowired
    private AgileDataLogDao agileDataLogDao;

    /**
     * The seven handler beans are dispatched by component id in handleLog, one per module record
     * built in saveLog.
     */
    @Autowired
    private AdtHandle adtHandle;
    @Autowired
    private ScrumBIHandle scrumBIHandle;
    @Autowired
    private AdeHandle adeHandle;
    @Autowired
    private EEHandle eeHandle;
    @Autowired
    private RecastHandle recastHandle;
    @Autowired
    private DcdHandle dcdHandle;
    @Autowired
    private DccHandle dccHandle;
    @Autowired
    private AdtService adtService;

    @Autowired
    private FileParsingService fileParsingService;
    @Autowired
    private XxlJobConfig xxlJobConfig;

    /**
     * Answers an instant data question: stamps the request time, requires the token header,
     * resolves the locale and passes an AdeRequest built from the request to the analyzer in
     * "instant" mode.
     */
    @Override
    public ResultDto<Object> getSmartData(AdeInstantRequest request) {
        LOGGER.info("进入实时获取数据进行处理,数据请求内容：" + JsonUtil.getJsonString(request));
        // The request time is set before any check, so even a rejected request carries the time it
        // arrived.
        request.setRequestTime(DateTimeUtil.getTodayTimeUseDefaultPattern());
        // The token header is the only credential accepted here; an empty one ends the call with
        // an error before any downstream service is contacted.
        String token = (String) DWServiceContext.getContext().getRequestHeader().get("token");
        if(StringUtil.isEmpty(token)){
            return ResultDto.buildError("token is empty");
        }
        request.setUserToken(token);
        // A locale header wins; without it getLocale keeps the request's own locale or, if that is
        // empty too, asks IAM for the tenant's language.
        String locale = (String) DWServiceContext.getContext().getRequestHeader().get("locale");
        if(!StringUtil.isEmpty(locale)){
            request.setLocale(locale);
        }else{
            //获取语言参数
            request.setLocale(getLocale(request));
        }
        // Blank here means both the header and the IAM lookup gave nothing, so there is no
        // language to answer in.
        if(StringUtil.isBlank(request.getLocale())){
            return ResultDto.buildError("locale is empty");
        }
        // The analyzer's result is returned unchanged as the data of an OK result.
        Object smartData = analyzer.getSmartDataRequest(AdeRequest.buildAdeRequest(request), "instant");

        return ResultDto.buildOK().setData(smartData);
    }
    /**
     * Returns the static skill list after checking the token header; the token is stored on the
     * request but nothing else reads it here.
     */
    @Override
    public ResultDto<Object> getSkills(AdeLogRequest request) {
        String token = (String) DWServiceContext.getContext().getRequestHeader().get("token");
        if(StringUtil.isEmpty(token)){
            return ResultDto.buildError("token is empty");
        }
        request.setUserToken(token);
        // Turns off the standard result wrapper for this call so the ResultDto is returned as
        // built; most endpoints below do the same.
        DWServiceContext.getContext().setStandardResult(false);
        return ResultDto.buildOK().setData(skills);
    }

    /**
     * Resolves a scene for the question, reads the datetime bounds from its first filter recast,
     * then for each BMD_GENERAL action of the scene's data flow builds a query schema and, on
     * request, DCP data and a SQL statement, returned in maps keyed by action name.
     */
    @Override
    public ResultDto<Object> getQuerySchema(AdeInstantRequest request) {
        Map<String, Object> scene = new HashMap<>(16);
        String sceneCode="";
        // An explicit scene code is looked up directly by code and question; otherwise the
        // question alone is matched to a scene first.
        if (StringUtils.hasLength(request.getSceneCode())) {
            sceneCode = request.getSceneCode();

            Map<String, Object> body = new HashMap<>(2);
            body.put("message", request.getQuestion());
            body.put("sceneCode", sceneCode);

            scene = dataSnapshotService.getSceneByMore(request.getTenantId(), request.getLocale(), request.getUserToken(), body);
        } else {
            // The lookup may return a single sceneCode, or a list of candidate scenes; in the list
            // case the first candidate is taken and looked up again by code so the map holds that
            // scene's recast data.
            scene = dataSnapshotService.getScene(request.getTenantId(), request.getLocale(), request.getUserToken(), request.getQuestion());
            if (scene.get("sceneCode") != null) {
                sceneCode = (String) scene.get("sceneCode");
            } else if (!CollectionUtils.isEmpty((Collection<Map>) scene.get("scenes"))) {
                // Only the first candidate scene is used; others in the list are ignored.
                List<Map<String, String>> scenes = (List<Map<String, String>>) scene.get("scenes");
                sceneCode = scenes.get(0).get("sceneCode");

                Map<String, Object> body = new HashMap<>(2);
                body.put("message", request.getQuestion());
                body.put("sceneCode", sceneCode);
                scene = dataSnapshotService.getSceneByMore(request.getTenantId(), request.getLocale(), request.getUserToken(), body);
            } else {
                sceneCode = "";
            }
        }
        // An empty code means neither path matched, so the call stops with a message instead of
        // reading recast data.
        if (!StringUtils.hasLength(sceneCode)) {
            return ResultDto.buildError().setData("没匹配到场景，谢谢");
        }
        // The recast data is keyed by scene code; for code "S1" the list under scene.recast.S1 is
        // turned into JSONObjects.
        List<JSONObject> recasts = JsonUtil.listMapToListT((List<Map>) ((Map) scene.get("recast")).get(sceneCode), JSONObject.class);
        String start = "";
        String end = "";
        // Only the first recast named "filter" is read; the break at its end stops the loop
        // whether or not it held a condition.
        for (JSONObject recast : recasts) {
            if (! "filter".equals(recast.getString("name"))) {
                continue;
            }
            // A filter without condition leaves start and end empty, so DCP parameters mapped to
            // them get empty values.
            JSONObject condition = recast.getJSONObject("condition");
            if (condition != null) {
                Set<String> matchColumns = new HashSet<>(1);
                JSONArray items = condition.getJSONArray("items");
                if (!CollectionUtils.isEmpty(items)) {

                    // Each datetime item with gte or gt sets start and each with lte or lt sets
                    // end; when several match, the last one in the list wins.
                    for (int i = 0; i < items.size(); i++) {
                        Map<String, Object> item = (Map<String, Object>) items.get(i);
                        // Example: items
                        // [{op:"gte",left_value_type:"datetime",right:"2023-01-01"},{op:"lt",left_value_type:"datetime",right:"2023-02-01"}]
                        // give start "2023-01-01" and end "2023-02-01"; non-datetime items are
                        // skipped.
                        if (("gte".equals(item.get("op")) || "gt".equals(item.get("op"))) && "datetime".equals(item.get("left_value_type"))) {
                            start = (String) item.get("right");
                        } else if (("lte".equals(item.get("op")) || "lt".equals(item.get("op"))) && "datetime".equals(item.get("left_value_type"))) {
                            end = (String) item.get("right");
                        }
                    }
                }

            }
            // Stops after the first filter recast even when it has no items.
            break;
        }
        // The scene map supplies the action id of the data flow; without one there is nothing to
        // read execution rules from.
        ReportScene reportScene = themeMapService.querySceneMaps(request.getTenantId(), request.getUserToken(), request.getLocale(), sceneCode);
        if ( !StringUtils.hasLength(reportScene.getActionId())) {
            return ResultDto.buildError().setData("场景没匹配到数据流，谢谢");
        }
        // Empty sets are passed for the two set arguments, so the execution rule is requested
        // without extra filters.
        JSONObject orgMeta = themeMapService.getExecutionRule(reportScene.getActionId(), request.getTenantId(), Collections.EMPTY_SET, Collections.EMPTY_SET, request.getUserToken(), request.getLocale());
        List<Map<String, Object>> actionMetadatas = (List<Map<String, Object>>) orgMeta.get("actionMetadatas");
        Map<String, Object> dataMaps = new HashMap<>(8);
        Map<String, Object> querySchemaMaps = new HashMap<>(8);
        Map<String, Object> sqlSchemaMaps = new HashMap<>(8);
        Boolean hasBmd = false;
        // Every action whose id contains BMD_GENERAL contributes; hasBmd records that at least one
        // did, and other actions are skipped.
        for (Map<String, Object> metaData : actionMetadatas) {
            String actionId = (String) metaData.get("actionId");
            // querySchema is a JSON string in the metadata; it is parsed into a map and then
            // edited in place for DCP and SQL use.
            if (StringUtils.hasLength(actionId) && actionId.contains("BMD_GENERAL")) {
                hasBmd = true;
                String querySchema = (String) metaData.get("querySchema");

                Map<String, Object> data = themeMapService.getActionMetaDataByActionId(request.getTenantId(), request.getUserToken(), request.getLocale(), actionId);
                Map<String, Object> toQuerySchema = JsonUtil.json2Map(querySchema);
                // Null useDcp or useSQL flags count as false.
                if (request.getUseDcp() != null && request.getUseDcp()) {
                    List<JSONObject> jsonObjects = (List<JSONObject>) toQuerySchema.get("params");
                    if (!CollectionUtils.isEmpty(jsonObjects)) {
                        for(JSONObject jsonObject : jsonObjects) {
                            String inputParamKey = "";
                            String inputValue = "";
                            // Parameters with a "source" key are placeholders for the scene's date
                            // bounds; the value is filled and both source and interval keys are
                            // dropped so the schema is sent with concrete values.
                            if (jsonObject.containsKey("source")) {
                                inputParamKey = jsonObject.getString("source");
                                String interval = jsonObject.getString("interval");
                                // between-left takes start and between-right takes end; any other
                                // interval is logged and leaves the value as an empty string.
                                switch (interval) {
                                    case "between-left":
                                        inputValue = start;
                                        break;
                                    case "between-right":
                                        inputValue = end;
                                        break;
                                    default:
                                        LOGGER.info("BMDAction:{}替换查询参数souce:{}时遇到未识别的interval:{}", actionId, inputParamKey, interval);
                                }
                                // The value is written even for unknown intervals, so such
                                // parameters are sent with "".
                                jsonObject.put("value", inputValue);
                                jsonObject.fluentRemove("source");
                                jsonObject.fluentRemove("interval");
                            }
                        }
                    }
                    // DCP query results are stored under the action's display name; two actions
                    // with the same name overwrite each other in all three maps.
                    dataMaps.put((String) data.get("name"), dcpService.getDcpModelDataQuery(toQuerySchema, request.getTenantId(), request.getLocale(), request.getUserToken(), request.getTenantId()));
                }
                // For SQL output the schema gets a dialect key, defaulting to the literal set
                // below when the request names none, before it is sent to getBmdData.
                if (request.getUseSQL() != null && request.getUseSQL()) {
                    if (!CollectionUtils.isEmpty(toQuerySchema)) {
                        // The dialect is only added to a non-empty schema; an empty schema is
                        // still passed to getBmdData.
                        String sqlType = request.getSqlType();
                        if (!StringUtils.hasLength(sqlType)) {
                            sqlType = "sqlServer";
                        }
                        // Because toQuerySchema is the same map stored in querySchemaMaps below,
                        // the returned schema also carries the dialect key.
                        toQuerySchema.put("dialect", sqlType);
                    }
                    // Only the selectSQL field of the BMD answer is kept; an empty answer adds
                    // nothing to sqlSchemaMaps.
                    Map<String, Object> bmdQuery = bmdService.getBmdData(toQuerySchema, request.getTenantId(), request.getLocale(), request.getUserToken());
                    if (!CollectionUtils.isEmpty(bmdQuery)) {
                        sqlSchemaMaps.put((String) data.get("name"), bmdQuery.get("selectSQL"));
                    }
                }
                // The schema stored here already holds the substituted DCP values and dialect from
                // the steps above.
                querySchemaMaps.put((String) data.get("name"), toQuerySchema);
            }
        }
        // A data flow without any BMD_GENERAL action is reported as an error that names the scene
        // code.
        if ( !hasBmd) {
            return ResultDto.buildError().setData("场景编号：" + reportScene.getCode() + "对应的数据流中未包含边缘数据中台的查询方案，谢谢");
        }

        // The result holds the scene code plus three maps keyed by action name: DCP data, query
        // schemas and select SQL.
        Map<String, Object> data = new HashMap<>(4);
        data.put("sceneCode", reportScene.getCode());
        data.put("data", dataMaps);
        data.put("querySchemaMaps", querySchemaMaps);
        data.put("sqlSchemaMaps", sqlSchemaMaps);
        return ResultDto.buildOK().setData(data);
    }


    /**
     * Lists question logs for a tenant, optionally narrowed by skill, user, app, time range or
     * trace; in download mode the trace id may be a composite key returned by an earlier listing.
     */
    @Override
    public ResultDto<Object> getLog(AdeLogRequest adeLogRequest) {
        // Start time feeds the elapsed-time log written before each return.
        Long startTime = System.currentTimeMillis();
        String locale = adeLogRequest.getLocale();
        String tenantId = adeLogRequest.getTenantId();
        String userToken = adeLogRequest.getUserToken();
        String skillKey = adeLogRequest.getSkillKey();
        List<LmcLog> lmcLogs;
        HashMap<String, Object> lmcParams = new HashMap<>(4);
        // The page size is fixed at 5000 entries, overriding any caller value; buildAllLogs reuses
        // it for its own queries.
        adeLogRequest.setPageSize("5000");
        if (! StringUtils.hasLength(adeLogRequest.getPageNum())) {
            adeLogRequest.setPageNum("1");
        }
        List<String> paramsMessages = new ArrayList<>(2);
        paramsMessages.add("agiledata");
        // For a listing the ADT tag is added as a search term; in download mode the terms instead
        // come from the composite trace id.
        if ( !adeLogRequest.getDownload()) {
            paramsMessages.add("ADT");
        } else {
            // Composite ids look like trace_主_main or trace_主_main_子_sub; for "t1_主_m9_子_s2" the
            // term added is "s2" and the trace id becomes "t1", for "t1_主_m9" the term is "m9".
            String[] traceIds = adeLogRequest.getTraceId().split("_主_");
            if (traceIds.length == 2) {
                String[] subMessageId = traceIds[1].split("_子_");
                if (subMessageId.length == 2) {
                    paramsMessages.add(subMessageId[1]);
                } else {
                    paramsMessages.add(subMessageId[0]);
                }
            }
            // traceIds[0] is the whole id when no _主_ marker is present, so plain trace ids pass
            // through unchanged.
            adeLogRequest.setTraceId(traceIds[0]);
        }
        // A free-text message filter is applied only for listings; download searches rely on the
        // ids above.
        if (StringUtils.hasLength(adeLogRequest.getMessage()) && ! adeLogRequest.getDownload()) {
            paramsMessages.add(adeLogRequest.getMessage());
        }
        // The log center receives a list of message terms; with no download and no message the
        // terms are "agiledata" and "ADT".
        lmcParams.put("messages", paramsMessages);
        // athena-adt is the default app when the request names none.
        if (StringUtils.hasLength(adeLogRequest.getAppId())) {
            lmcParams.put("appId", adeLogRequest.getAppId());
        } else {
           lmcParams.put("appId", "athena-adt");
        }
        if (StringUtils.hasLength(adeLogRequest.getTimeStart())) {
            lmcParams.put("timeStart", adeLogRequest.getTimeStart());
        }
        if (StringUtils.hasLength(adeLogRequest.getTimeEnd())) {
            lmcParams.put("timeEnd", adeLogRequest.getTimeEnd());
        }
        if (adeLogRequest.getCustomContent() != null) {
            lmcParams.put("customContent", adeLogRequest.getCustomContent());
        }
        if (StringUtils.hasLength(adeLogRequest.getTraceId())) {
            lmcParams.put("traceId", adeLogRequest.getTraceId());
        }
        // The env property decides between the two query paths; the PAAS value is compared without
        // regard to case.
        String env = DWApplicationPropertiesUtils.getProperty("application", "env");
        //PAAS环境不走ES查询
        if ("PAAS".equalsIgnoreCase(env)) {
            // Outside local deployments the PAAS path queries with a token from the super user
            // login; if that login fails getSuperToken returns "".
            if (! "local".equals(xxlJobConfig.getDeployCloud())) {
                userToken = getSuperToken();
            }
            // The es flag tells the log center which store to query; this path asks for the non-ES
            // one.
            lmcParams.put("es", false);
            // Initial entries are fetched once here and then grouped by buildAllLogs, which fills
            // logs in place.
            lmcLogs = lmcService.getdevLogsByParams(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams);
            if (! CollectionUtils.isEmpty(lmcLogs)) {
                // Entries carrying the process-detail marker "_请求过程为_" are left out; saveLog is
                // where those are parsed, the listing only needs call input and output lines.
                lmcLogs.removeIf(logEntry -> logEntry.getMessage().contains("_请求过程为_"));
            }
            Map<String, Map<String, Object>> logs = new LinkedHashMap<>(16);
            // The request's route is passed on, so in download mode buildAllLogs keeps it instead
            // of recomputing it.
            buildAllLogs(adeLogRequest, lmcParams, userToken, tenantId, locale, logs, lmcLogs, skillKey, adeLogRequest.getDownload(), adeLogRequest.getRoute());
            Long endTime = System.currentTimeMillis();
            LOGGER.error("日志耗费时间：" + (endTime - startTime) + "毫秒");
            DWServiceContext.getContext().setStandardResult(false);
            return ResultDto.buildOK().setData(logs);
        } else {
            // The ES path continues below this branch instead of returning early.
            lmcParams.put("es", true);
            // Local deployments log under the app id "adt", so the athena-adt default is swapped
            // for it.
            if ("local".equals(xxlJobConfig.getDeployCloud())) {
                lmcParams.put("appId", "adt");
            }
            // These entries are scanned twice below: once to pick trace ids and once per trace to
            // build its record.
            lmcLogs = lmcService.getdevLogsByParamsNoPression(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams);
            if (! CollectionUtils.isEmpty(lmcLogs)) {
                lmcLogs.removeIf(logEntry -> logEntry.getMessage().contains("_请求过程为_"));
            }
        }

        // Insertion order of both collections decides the order of traces in the response.
        Map<String, Map<String, Object>> logs = new LinkedHashMap<>(16);
        Set<String> traceIdList = new LinkedHashSet<>(4);
        // First pass: keep the trace ids whose question-capture line matches tenant, skill and
        // user filters.
        for (LmcLog lmcLog : lmcLogs) {

            if (StringUtils.hasLength(skillKey) && ! lmcLog.getMessage().contains(skillKey)) {
                continue;
            }

            if (lmcLog.getMessage() == null) {
                continue;
            }
            // Only lines carrying the question-capture marker "获取用户提问" can start a trace; other
            // lines are used only in the second pass.
            if (!lmcLog.getMessage().contains("获取用户提问")) {
                continue;
            }

            // Prefixed messages are underscore fields: 0 agiledata, 2 user id, 3 user name, 4
            // tenant id, 5 tenant name, 6 question, 7 skill key, 8 question type, 9 main message
            // id with a colon.
            if (lmcLog.getMessage() != null && lmcLog.getMessage().contains("agiledata_")) {
                String message = lmcLog.getMessage();
                String[] logParams = message.split("_");
                if (logParams.length < 5) {
                    continue;
                }
                // Fewer than five fields means there is no tenant field to check, so the line is
                // skipped above.
                String logTenantId = logParams[4];
                String userName = logParams[3];
                //判断租户名带下划线不
                if (logTenantId.equals(tenantId) || message.contains(tenantId)) {
                    // Field 4 differs from the tenant id when the user id contained underscores
                    // and pushed the tenant to the right; buildMessage joins the user id parts
                    // back together.
                    if (! logTenantId.equals(tenantId)) {
                        lmcLog.setMessage(buildMessage(message, tenantId));
                    }
                    // A tenant name with underscores is then merged the same way, so field 7 below
                    // is the skill key.
                    lmcLog.setMessage(buildTenantNameMessage(lmcLog.getMessage(), tenantId));
                    message = lmcLog.getMessage();
                    logParams = message.split("_");
                    // With a skill field present it must equal the requested skill exactly;
                    // shorter messages are kept only when no skill is requested or the requested
                    // one is BI chat.
                    if (logParams.length > SKILL_KEY_INDEX) {
                        String logSkillKey = logParams[SKILL_KEY_INDEX];
                        if (logSkillKey.equals(skillKey)) {
                            traceIdList = setByParams(adeLogRequest.getUserName(), userName, traceIdList, lmcLog.getTraceId());
                        }
                    } else {
                        if (StringUtils.hasLength(skillKey)) {
                            if (SkillEnum.BI_CHAT.getKey().equals(skillKey)) {
                                traceIdList = setByParams(adeLogRequest.getUserName(), userName, traceIdList, lmcLog.getTraceId());
                            }
                        } else {
                            traceIdList = setByParams(adeLogRequest.getUserName(), userName, traceIdList, lmcLog.getTraceId());
                        }
                    }
                }
            } else {
                // Messages without the prefix are kept when they mention both the tenant id and
                // the requested user name anywhere.
                if (lmcLog.getMessage().contains(tenantId) && lmcLog.getMessage().contains(adeLogRequest.getUserName())) {
                    traceIdList.add(lmcLog.getTraceId());
                }
            }
        }

        // Second pass: for each selected trace build a record with header fields, the model
        // input/output entry and every component entry.
        for (String traceId : traceIdList) {
            List<LmcLog> firstLog = new ArrayList<>(7);
            Map<String, Object> traceLogs = new LinkedHashMap<>(7);
            // i counts the question input and output lines taken for this trace; the i < 2 guards
            // stop later copies of those lines from overwriting the header or adding more model
            // entries.
            int i = 0;
            // Sorting by time puts each trace's input line ahead of its output line, which the
            // pairing below relies on; the list is re-sorted on every trace.
            lmcLogs.sort((first, second) -> (first.getTime().compareTo(second.getTime())));
            LmcLog gptLog = new LmcLog();
            List<LmcLog> gptList = new ArrayList<>(1);
            String mainMessageId = "";
            //是否为PPT结构生成的问句
            boolean queryData = false;
            // gptLog starts as an empty entry, so an output line seen before any input line fills
            // a fresh object.
            for (LmcLog lmcLog : lmcLogs) {
                //如果跟当前链路不符，直接跳过
                if ( ! traceId.equals(lmcLog.getTraceId()) ) {
                    continue;
                }
                //带 agiledata_ 前缀的提问日志单独解析
                if (lmcLog.getMessage() != null && lmcLog.getMessage().contains("agiledata_") && lmcLog.getMessage().contains("获取用户提问")) {
                    // Lines without any of the input or output markers go into firstLog unchanged
                    // and are paired later by buildlogs.
                    String message = lmcLog.getMessage();
                    // Only ADT input, semantic input/output and PPT-structure input lines are
                    // treated as model lines here.
                    if ( !message.contains("ADT入参") && !message.contains("语义入参") && !message.contains("语义出参") && !message.contains("语义PPT结构生成入参")) {
                        firstLog.add(lmcLog);
                        continue;
                    }
                    // An input line fills the header: tenant, user, question, skill and question
                    // type, plus the main message id when field 9 has a colon.
                    if ((message.contains("ADT入参") || message.contains("语义入参") || message.contains("语义PPT结构生成入参")) && i < 2) {
                        String[] messages = message.split("_");
                        //判断租户名带下划线不
                        if ( ! messages[4].equals(tenantId)) {
                            // Same re-joining as in the first pass so the fixed field positions
                            // below are correct.
                            messages = buildMessage(message, tenantId).split("_");
                        }
                        traceLogs.put("tenantId", messages[4]);
                        traceLogs.put("tenantName", messages[5]);
                        traceLogs.put("userId", messages[2]);
                        traceLogs.put("userName", messages[3]);
                        // Seven or more fields are needed for a question; with exactly seven or
                        // eight the skill and type are not read.
                        if (messages.length < 7) {
                            traceLogs.put("question", "");
                        } else {
                            traceLogs.put("question", messages[6]);
                            if (messages.length > 8) {
                                String currentSkillKey = messages[SKILL_KEY_INDEX];
                                // A skill mismatch skips only this line; if no later line sets
                                // traceId the whole trace is dropped after the loop.
                                if ( !currentSkillKey.equals(skillKey)) {
                                    continue;
                                }
                                traceLogs.put("skillKey", messages[SKILL_KEY_INDEX]);
                                traceLogs.put("questionType", messages[8]);
                                if (message.contains("语义PPT结构生成入参")) {
                                    queryData = true;
                                }
                                // Without a colon in field 9 there is no main message id, and the
                                // break ends the scan of this trace with the header read so far.
                                if (messages.length < 10 || !messages[9].contains(":")) {
                                    break;
                                }
                                // For field 9 "m9:获取用户提问" the main message id is "m9".
                                mainMessageId = messages[9].split(":")[0];
                            }
                        }
                        // traceId and gptTime are what the check after the loop uses to accept the
                        // trace.
                        traceLogs.put("traceId", traceId);
                        traceLogs.put("gptTime", lmcLog.getTime());
                        // The input line is relabelled as the "gpt" component and kept as gptLog
                        // so the matching output can be merged into it.
                        lmcLog.setAppId("gpt");
                        lmcLog.setAppName("gpt");
                        gptLog = lmcLog;
                        i++;
                    }
                    // From here on only semantic or PPT-structure output lines are handled; an ADT
                    // input line ends its iteration here.
                    if ( ! message.contains("语义出参") && ! message.contains("语义PPT结构生成出参")) {
                        continue;
                    }
                    // When no input line filled the header, the output line supplies the same
                    // fields by the same rules.
                    if (i < 2) {
                        if ( ! StringUtils.hasLength((String) traceLogs.get("tenantId"))) {
                            String[] messages = message.split("_");
                            //判断租户名带下划线不
                            if ( ! messages[4].equals(tenantId)) {
                                messages = buildMessage(message, tenantId).split("_");
                            }
                            traceLogs.put("tenantId", messages[4]);
                            traceLogs.put("tenantName", messages[5]);
                            traceLogs.put("userId", messages[2]);
                            traceLogs.put("userName", messages[3]);
                            if (messages.length < 7) {
                                traceLogs.put("question", "");
                            } else {
                                traceLogs.put("question", messages[6]);
                                if (messages.length > 8) {
                                    String currentSkillKey = messages[SKILL_KEY_INDEX];
                                    if ( !currentSkillKey.equals(skillKey)) {
                                        continue;
                                    }
                                    traceLogs.put("skillKey", messages[SKILL_KEY_INDEX]);
                                    traceLogs.put("questionType", messages[8]);
                                    if (message.contains("语义PPT结构生成出参")) {
                                        queryData = true;
                                    }
                                    if (messages.length < 10 || !messages[9].contains(":")) {
                                        break;
                                    }
                                    mainMessageId = messages[9].split(":")[0];
                                }
                            }
                            traceLogs.put("traceId", traceId);
                            traceLogs.put("gptTime", lmcLog.getTime());
                        }

                        // The output text becomes the log of the model entry; the entry is added
                        // to gptList only now, so an input without output yields no model entry.
                        gptLog.setLog(lmcLog.getMessage());
                        // Text after "问题位置" is kept as the error message, prefixed again with the
                        // marker.
                        if (lmcLog.getMessage().contains("问题位置")) {
                            gptLog.setErrorMessage("问题位置" + lmcLog.getMessage().split("问题位置")[1]);
                        }
                        // Example: an output ending in "耗时：850ms" sets the cost to "850ms".
                        if (lmcLog.getMessage().contains("耗时：")) {
                            gptLog.setCost(lmcLog.getMessage().split("耗时：")[1]);
                        }
                        i++;
                        gptLog.setAppId("gpt");
                        gptLog.setAppName("gpt");
                        gptList.add(gptLog);
                    }
                }
            }

            //如果不符合条件，进行下组轮询
            if (MapUtils.isEmpty(traceLogs) || traceLogs.get("traceId") == null) {
                // Traces whose lines never matched the filters have no traceId in the header and
                // are left out of the response.
                continue;
            }
            // lmcParams is replaced with a new map here, so the filters of the initial query do
            // not carry into the per-trace queries.
            List<LmcLog> lmcLogList = new ArrayList<>(5);
            lmcParams = new HashMap<>(3);
            lmcParams.put("traceId", traceId);
            lmcParams.put("appId", "athena-adt");
            lmcParams.put("message", "adt");
            // Only entries already in firstLog are paired; the athena-adt app id and "adt" term
            // are what buildlogs uses for its placeholder when nothing was found.
            firstLog = buildlogs(firstLog, lmcParams, true);
            firstLog.addAll(gptList);
            lmcParams.put("message", "agiledata");
            lmcParams.put("traceId", traceId);
            lmcParams.remove("appId");
            // All "agiledata" entries of the trace from every app are fetched, since the app id
            // filter was removed.
            List<LmcLog> allLogs = lmcService.getdevLogsByParamsNoPression(tenantId, locale, "5000", adeLogRequest.getPageNum(), userToken, lmcParams);
            // The route decides which sub-question and extra component queries follow and which
            // expected components are checked in buildTraceLog.
            Double route = judgeRoute(allLogs, traceLogs);
            // Kanban and PPT questions, unless they came from PPT-structure generation, fan out
            // into sub-question traces written directly into logs.
            if ((route == 5 || route == 6) && ! queryData) {
                buildSubLogByES(route, mainMessageId, logs, lmcParams, tenantId, locale, userToken, traceId, adeLogRequest.getTimeStart());
            }
            // Kanban answers also need the echo component's entries, queried by message terms
            // alone because the trace filter is removed.
            if (route == 5) {
                lmcParams.remove("traceId");
                lmcParams.put("appId", "agiledataecho");
                allLogs.addAll(buildlogs(lmcService.getdevLogsByParams(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams), lmcParams, false));
            } else if (route == 6 && queryData) {
                // PPT-structure questions add the file-parsing entries of the same trace.
                lmcParams.put("traceId", traceId);
                lmcParams.remove("message");
                lmcParams.put("appId", "fileparsing");
                allLogs.addAll(buildlogs(lmcService.getdevLogsByParams(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams), lmcParams, false));
            } else if (route == 7) {
                lmcParams.put("traceId", traceId);
                lmcParams.put("appId", "fileparsing");
                allLogs.addAll(buildlogs(lmcService.getdevLogsByParams(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams), lmcParams, false));
            }

            // Pairs input and output lines of every app; an empty list yields one placeholder
            // entry for the app named in lmcParams.
            allLogs = buildlogs(allLogs, lmcParams, false);
            if ( ! CollectionUtils.isEmpty(allLogs)) {
                // buildTraceLog drops athena-adt entries, which firstLog already holds, and adds
                // placeholders for components the route expects but that logged nothing.
                lmcLogList.addAll(buildTraceLog(allLogs, traceId, route));
            }
            firstLog.addAll(lmcLogList);
            // The route is exposed as an integer here, so 3.1 is reported as 3.
            traceLogs.put("route", route.intValue());
            // 对集合进行排序
            try {
                // Entries missing time, createDate or modifyDate go last; the rest are ordered by
                // createDate ascending.
                firstLog.sort((first, second) -> {
                    if (first == second) {
                        return 0;
                    }
                    // time、createDate、modifyDate 任一为空视为无效，排在最后
                    boolean firstIsInvalid = first.getTime() == null || first.getCreateDate() == null || first.getModifyDate() == null;
                    boolean secondIsInvalid = second.getTime() == null || second.getCreateDate() == null || second.getModifyDate() == null;
                    if (firstIsInvalid && secondIsInvalid) {
                        return 0;
                    }
                    if (firstIsInvalid) {
                        return 1;
                    }
                    if (secondIsInvalid) {
                        return -1;
                    }
                    // 按 createDate 从小到大排序
                    return first.getCreateDate().compareTo(second.getCreateDate());
                });
            } catch (Exception e) {
                // If sorting throws, the list is only logged and the trace is still returned in
                // whatever order the sort left it.
                LOGGER.error("错误集合：{}", firstLog);
            }


            //整理下调用的先后顺序
            List<LmcLog> newLmcLog = new ArrayList<>(firstLog.size());
            // athena-adt entries are moved to the front, each inserted at index 0, which reverses
            // their order: A1, B, A2 becomes A2, A1, B.
            for (LmcLog lmcLog : firstLog) {
                if ("appId".equals(lmcLog.getAppId()) || "athena-adt".equals(lmcLog.getAppId())) {
                    newLmcLog.add(0, lmcLog);
                } else {
                    newLmcLog.add(lmcLog);
                }
            }

            // The returned traceId is the composite form that download mode splits again; with no
            // main id it ends in "_主_".
            traceLogs.put("traceId", traceId + "_主_" + mainMessageId);
            traceLogs.put("data", newLmcLog);
            if (route == 5 || route == 6) {
                logs.put(traceId + "_" + mainMessageId, traceLogs);
            }
            // Records are keyed by trace and main message id, so two traces with the same ids
            // collapse into one entry.
            logs.put(traceId + "_" + mainMessageId, traceLogs);
        }
        Long endTime = System.currentTimeMillis();
        LOGGER.error("日志耗费时间：" + (endTime - startTime) + "毫秒");
        // Standard wrapping is turned off just before returning the raw map.
        DWServiceContext.getContext().setStandardResult(false);
        return ResultDto.buildOK().setData(logs);
    }

    /**
     * Adds the trace when no user filter is set, or when the log's user name contains the
     * requested name as a substring; "ann" matches "joanne".
     */
    private Set<String> setByParams(String inputUserName, String logUserName, Set<String> traceIdList, String traceId) {
        //未指定用户名时全部保留，否则按用户名过滤
        if ( !StringUtils.hasLength(inputUserName)) {
            traceIdList.add(traceId);
        } else {
            if (StringUtils.hasLength(logUserName) && logUserName.contains(inputUserName)) {
                traceIdList.add(traceId);
            }
        }
        return traceIdList;
    }

    /**
     * Maps the header's skill key to a fixed route: kanban 5, PPT 6, BI Excel chat 7, UG_ANALYSIS
     * 3.1, analysis 8; any other or missing key gives 0.
     */
    private Double getSkillRoute(Map<String, Object> traceLogs) {
        String skillKey = (String) traceLogs.get("skillKey");
        if (StringUtils.hasText(skillKey)) {
            if (SkillEnum.KANBAN.getKey().equals(skillKey)) {
                return 5.0;
            }
            if (SkillEnum.PPT.getKey().equals(skillKey)) {
                return 6.0;
            }
            if (SkillEnum.BI_EXCEL_CHAT.getKey().equals(skillKey)) {
                return 7.0;
            }
            if (SkillEnum.UG_ANALYSIS.getKey().equals(skillKey)) {
                return 3.1;
            }
            if (SkillEnum.ANALYSIS.getKey().equals(skillKey)) {
                return 8.0;
            }
        }
        return 0.0;
    }

    /**
     * 通过消息判断路由状态
     *
     * @param allLogs
     * @param traceLogs
     */
    private Double judgeRoute(List<LmcLog> allLogs, Map<String, Object> traceLogs) {
        // Route starts at 1; the skill mapping of getSkillRoute wins first, local deployments then
        // get 4, and otherwise the first engine input line mentioning adt decides between 2 and 3.
        double route = 1;
        String skillKey = (String) traceLogs.get("skillKey");
        if (StringUtils.hasText(skillKey)) {
            if (SkillEnum.KANBAN.getKey().equals(skillKey)) {
                return 5.0;
            }
            if (SkillEnum.PPT.getKey().equals(skillKey)) {
                return 6.0;
            }
            if (SkillEnum.BI_EXCEL_CHAT.getKey().equals(skillKey)) {
                return 7.0;
            }
            if (SkillEnum.UG_ANALYSIS.getKey().equals(skillKey)) {
                return 3.1;
            }
            if (SkillEnum.ANALYSIS.getKey().equals(skillKey)) {
                return 8.0;
            }
        }
        //如果是本地版
        if ("local".equals(xxlJobConfig.getDeployCloud())) {
            // Local deployments return 4 before the log scan, so the scan below only runs on cloud
            // deployments.
            return 4.0;
        }


        // The scan stops at the first qualifying line; if none qualifies the route stays 1.
        for (LmcLog lmcLog : allLogs) {
            String appId = lmcLog.getAppId();
            // Only engine lines count, and only their input or parameter lines mentioning adt.
            if (("local".equals(xxlJobConfig.getDeployCloud()) && DWApplicationPropertiesUtils.getProperty("application", "lmc.appId").equals(appId)) || "agiledataengine".equals(appId)) {
                if (( lmcLog.getMessage().contains("入参") || lmcLog.getMessage().contains("参数"))) {
                    if (lmcLog.getMessage().contains("adt")) {
                        String json;
                        // The request JSON sits after a full-width colon: for
                        // "adt入参：{"metric":{"code":"m1"}},token..." the text between "：" and
                        // ",token" is parsed.
                        if (lmcLog.getMessage().indexOf("：{") > 0 && lmcLog.getMessage().lastIndexOf(",token") > 0) {
                            // The substring starts one character after the colon, so it begins at
                            // the opening brace.
                            json = lmcLog.getMessage().substring(lmcLog.getMessage().indexOf("：{") + 1, lmcLog.getMessage().lastIndexOf(",token"));
                        } else if (lmcLog.getMessage().indexOf("：{") > 0 && lmcLog.getMessage().indexOf("：}") > 0) {
                            json = lmcLog.getMessage().substring(lmcLog.getMessage().indexOf("：{") + 1, lmcLog.getMessage().lastIndexOf("}") + 1);
                        } else {
                            return 3.0;
                        }
                        // JsonUtil.getObject turns the extracted text into the engine request read
                        // below.
                        JSONObject adeRequest = JsonUtil.getObject(json);
                        // A metric means route 2; a dataset means 2 when flagged dataSetV1 and 3
                        // otherwise; neither leaves 1.
                        if (! ObjectUtils.isEmpty(adeRequest.getJSONObject("metric"))) {
                            route = 2.0;
                        } else if (! ObjectUtils.isEmpty(adeRequest.getJSONObject("dataset"))) {
                            // Boolean.TRUE.equals treats a missing flag as false.
                            if (Boolean.TRUE.equals(adeRequest.getBoolean("dataSetV1"))) {
                                route = 2.0;
                            } else {
                                //如果是本地版
                                if ("local".equals(xxlJobConfig.getDeployCloud())) {
                                    route = 4.0;
                                } else {
                                    route = 3.0;
                                }
                            }
                        }
                        // Only the first qualifying line is examined.
                        break;
                    }
                }
            }
        }
        // Returned as a Double so callers can compare it with fractional sub-routes.
        return route;
    }

    /**
     * Rebuilds a message whose user id contained underscores so that the tenant id lands in field
     * 4 again.
     */
    private String buildMessage(String message, String tenantId) {
        StringBuilder newMessage = new StringBuilder();
        // The tenant id is used as a regular expression by split, and everything after its first
        // occurrence is kept as is.
        String[] ms = message.split(tenantId);
        //0是租户ID之前的部分
        String[] users = ms[0].split("_");
        String user;
        // With more than three parts before the tenant, parts 2 to the second-last are joined
        // without underscores: "agiledata_adt_u_1_bob_T1_Acme" becomes
        // "agiledata_adt_u1_bob_T1_Acme".
        if (users.length > 3) {
            user = users[0] + "_" + users[1] + "_";
            //中间的userId
            String newUserId = "";
            // The last part before the tenant stays separate as the user name.
            for (int i = 2; i < users.length - 1; i++) {
                newUserId = newUserId + users[i];
            }
            user = user + newUserId + "_" + users[users.length-1];
        } else {
            user = ms[0];
        }
        // ms[0] ends in an underscore that split dropped, so one is added back before the tenant
        // id.
        newMessage.append(user).append("_").append(tenantId);
        for (int i = 1; i< ms.length;i++){
            newMessage.append(ms[i]);
        }
        return newMessage.toString();
    }

    /**
     * Grouping used by the PAAS path: picks the matching traces from the fetched entries and
     * builds each record by querying the components its route calls, writing records into logs;
     * unlike the inline path it also handles agentic runs and download mode.
     */
    private void buildAllLogs(AdeLogRequest adeLogRequest, HashMap<String, Object> lmcParams, String userToken, String tenantId, String locale, Map<String, Map<String, Object>> logs, List<LmcLog> lmcLogs, String skillKey, Boolean download, Double route) {
        Set<String> traceIdList = new LinkedHashSet<>(4);
        // First pass: same trace selection as getLog, but tenant ids containing underscores are
        // normalised by removing their underscores.
        for (LmcLog lmcLog : lmcLogs) {
            if (StringUtils.hasLength(skillKey) && !lmcLog.getMessage().contains(skillKey)) {
                continue;
            }
            // With the BI chat skill a null message passes this check, other skills skip it.
            if (lmcLog.getMessage() == null ) {
                if (! SkillEnum.BI_CHAT.getKey().equals(skillKey)) {
                    continue;
                }
            }
            // Only question-capture lines select traces.
            if ( !lmcLog.getMessage().contains("获取用户提问")) {
                continue;
            }

            // Prefixed lines are matched on tenant; when the tenant id has underscores a contains
            // test stands in for the field 4 check.
            if (lmcLog.getMessage() != null && lmcLog.getMessage().contains("agiledata_")) {
                String message = lmcLog.getMessage();
                String[] logParams = message.split("_");
                if (logParams.length < 5) {
                    continue;
                }
                String logTenantId = logParams[4];
                String userName = logParams[3];
                //判断租户名带下划线不
                if (logTenantId.equals(tenantId) || (tenantId.contains("_") && message.contains(tenantId))) {
                    // Example: for tenant "T1" and prefix "agiledata_adt_u_1_bob" the four user id
                    // parts after the first three are joined, giving "agiledata_adt_u1bob_T1_..."
                    // with the user parts merged.
                    String[] ms = message.split("_" + tenantId + "_");
                    String[] fix = ms[0].split("_");
                    // Only more than four parts before the tenant trigger the rebuild.
                    if (fix.length > 4) {
                        StringBuilder nms = new StringBuilder();
                        StringBuilder newFix = new StringBuilder();
                        for (int i = 0; i < 3; i++) {
                            newFix.append(fix[i]).append("_");
                        }
                        for (int i = 3; i < fix.length; i++) {
                            newFix.append(fix[i]);
                        }
                        nms.append(newFix).append("_").append(tenantId).append("_");
                        for (int i = 1; i < ms.length; i++) {
                            nms.append(ms[i]);
                        }
                        message = nms.toString();
                    }
                    // finalTenantId is the form passed to buildTenantNameMessage, since the
                    // message now carries it.
                    String finalTenantId = tenantId;
                    // Tenant "T_1" becomes "T1" in every place it is framed by underscores, so
                    // later splits keep the tenant in one field.
                    if (tenantId.contains("_")) {
                        ms = message.split("_" + tenantId + "_");
                        String[] newT = tenantId.split("_");
                        StringBuilder newTenantId = new StringBuilder();
                        for (int i = 0; i < newT.length; i++) {
                            newTenantId.append(newT[i]);
                        }
                        finalTenantId = newTenantId.toString();
                        StringBuilder nms = new StringBuilder();
                        for (int i = 0; i < ms.length; i++) {
                            if (i == ms.length - 1) {
                                nms.append(ms[i]);
                            } else {
                                nms.append(ms[i]).append("_" + newTenantId + "_");
                            }
                        }
                        lmcLog.setMessage(nms.toString());
                        message = nms.toString();
                        logParams = nms.toString().split("_");
                    }

                    // The tenant name is then merged so field 7 is the skill key.
                    lmcLog.setMessage(buildTenantNameMessage(message, finalTenantId));
                    message = lmcLog.getMessage();
                    logParams = message.split("_");
                    // Same skill rules as getLog: an exact match when the field exists, otherwise
                    // only for no skill or BI chat.
                    if (logParams.length > SKILL_KEY_INDEX) {
                        String logSkillKey = logParams[SKILL_KEY_INDEX];
                        if (logSkillKey.equals(skillKey)) {
                            traceIdList = setByParams(adeLogRequest.getUserName(), userName, traceIdList, lmcLog.getTraceId());
                        }
                    } else {
                        if (StringUtils.hasLength(skillKey)) {
                            if (SkillEnum.BI_CHAT.getKey().equals(skillKey)) {
                                traceIdList = setByParams(adeLogRequest.getUserName(), userName, traceIdList, lmcLog.getTraceId());
                            }
                        } else {
                            traceIdList = setByParams(adeLogRequest.getUserName(), userName, traceIdList, lmcLog.getTraceId());
                        }
                    }
                }
            } else {
                // Unprefixed messages are kept when they contain both the tenant id and the
                // requested user name.
                if (lmcLog.getMessage().contains(tenantId) && lmcLog.getMessage().contains(adeLogRequest.getUserName())) {
                    traceIdList.add(lmcLog.getTraceId());
                }
            }
        }
        // Second pass: builds one record per selected trace.
        for (String traceId : traceIdList) {
            List<LmcLog> firstLog = new ArrayList<>(7);
            Map<String, Object> traceLogs = new LinkedHashMap<>(7);
            int i = 0;
            // Entries are sorted by time before each trace so input lines precede their output
            // lines.
            lmcLogs.sort((first, second) -> (first.getTime().compareTo(second.getTime())));
            LmcLog gptLog = new LmcLog();
            // The request object carries the gpt type between steps: it is reset to "workflow" per
            // trace and set to "agentic" when field 10 marks an agentic run.
            adeLogRequest.setGptType("workflow");
            String mainMessageId = "";
            List<LmcLog> gptList = new ArrayList<>(1);
            boolean queryData = false;
            for (LmcLog lmcLog : lmcLogs) {
                //如果跟当前链路不符，直接跳过
                if ( ! traceId.equals(lmcLog.getTraceId())) {
                    continue;
                }
                //带 agiledata_ 前缀的提问日志单独解析
                if (lmcLog.getMessage() != null && lmcLog.getMessage().contains("agiledata_") && lmcLog.getMessage().contains("获取用户提问")) {
                    // Only question-capture lines are examined here; other entries of the trace
                    // are fetched per component later.
                    String message = lmcLog.getMessage();
                    // Adds the question input/output markers to the model lines, so these also
                    // fill the header and the model entry.
                    if ( !message.contains("ADT入参") && !message.contains("语义入参") && !message.contains("问句入参") && !message.contains("问句出参") && !message.contains("语义出参") && !message.contains("语义PPT结构生成入参")) {
                        firstLog.add(lmcLog);
                        continue;
                    }
                    // The header is filled from the first input line; i < 2 keeps later copies
                    // from overwriting it.
                    if ((message.contains("ADT入参") || message.contains("语义入参") || message.contains("语义PPT结构生成入参")|| message.contains("问句入参")) && i < 2) {
                        String[] messages = message.split("_");
                        // The requested tenant id is stored instead of field 4, which may hold the
                        // normalised form.
                        traceLogs.put("tenantId", tenantId);
                        traceLogs.put("tenantName", messages[5]);
                        traceLogs.put("userId", messages[2]);
                        traceLogs.put("userName", messages[3]);
                        if (messages.length < 7) {
                            traceLogs.put("question", "");
                        } else {
                            // A question field that runs into the capture marker is cut before it:
                            // "sales by month:获取用户提问" gives "sales by month".
                            if (messages[6].contains("获取用户提问")) {
                                if (messages[6].contains(":获取用户提问")) {
                                    traceLogs.put("question", messages[6].split(":获取用户提问")[0]);
                                } else if (messages[6].contains("：获取用户提问")){
                                    traceLogs.put("question", messages[6].split("：获取用户提问")[0]);
                                }
                            } else {
                                traceLogs.put("question", messages[6]);
                            }
                            // With more than eight fields the skill and type are read; a skill
                            // mismatch skips this line.
                            if (messages.length > 8) {
                                String currentSkillKey = messages[SKILL_KEY_INDEX];
                                if ( !currentSkillKey.equals(skillKey)) {
                                    continue;
                                }
                                traceLogs.put("skillKey", currentSkillKey);
                                traceLogs.put("questionType", messages[8]);
                                if (message.contains("语义PPT结构生成入参")) {
                                    queryData = true;
                                }
                                // Field 9 with a colon gives the main id before the colon;
                                // otherwise field 10 holding "agentic" and a colon makes field 9
                                // the main id and switches the run to agentic.
                                if (messages.length > 9 && messages[9].contains(":")) {
                                    mainMessageId = messages[9].split(":")[0];
                                } else {
                                    // In the agentic layout field 9 has no colon, so it is taken
                                    // whole.
                                    if (messages.length > 10 && messages[10].contains("agentic") && messages[10].contains(":")) {
                                        mainMessageId = messages[9];
                                        adeLogRequest.setGptType("agentic");
                                    } else {
                                        //agentic步骤不存在
                                        if (! download && ! SkillEnum.UG_ANALYSIS.getKey().equals(skillKey)) {
                                            // Without either id the line is skipped for listings,
                                            // except for the UG_ANALYSIS skill; download mode
                                            // keeps it.
                                            continue;
                                        }
                                    }
                                }
                            } else {
                                // Messages with seven or eight fields are logged and still
                                // accepted with question only.
                                LOGGER.error("message:{}", message);
                            }
                        }
                        traceLogs.put("traceId", traceId);
                        traceLogs.put("gptTime", lmcLog.getTime());
                        lmcLog.setAppId("gpt");
                        lmcLog.setAppName("gpt");
                        gptLog = lmcLog;
                        i++;
                    }
                    // Output lines continue to the model entry; input lines stop here.
                    if ( !message.contains("语义出参") && !message.contains("语义PPT结构生成出参") && !message.contains("问句出参")) {
                        continue;
                    }
                    // The output fills the header when no input line did, then completes the model
                    // entry.
                    if (i < 2) {
                        // Same parsing rules as the input branch above.
                        if ( !StringUtils.hasLength((String) traceLogs.get("tenantId"))) {
                            String[] messages = message.split("_");
                            traceLogs.put("tenantId", tenantId);
                            traceLogs.put("tenantName", messages[5]);
                            traceLogs.put("userId", messages[2]);
                            traceLogs.put("userName", messages[3]);
                            if (messages.length < 7) {
                                traceLogs.put("question", "");
                            } else {
                                traceLogs.put("question", messages[6]);
                                if (messages.length > 8) {
                                    String currentSkillKey = messages[SKILL_KEY_INDEX];
                                    if ( !currentSkillKey.equals(skillKey)) {
                                        continue;
                                    }
                                    traceLogs.put("skillKey", currentSkillKey);
                                    traceLogs.put("questionType", messages[8]);
                                    if (message.contains("语义PPT结构生成出参")) {
                                        queryData = true;
                                    }
                                    if (messages.length > 9 && messages[9].contains(":")) {
                                        mainMessageId = messages[9].split(":")[0];
                                    } else {
                                        if (messages.length > 10 && messages[10].contains("agentic") && messages[10].contains(":")) {
                                            mainMessageId = messages[9];
                                            adeLogRequest.setGptType("agentic");
                                        } else {
                                            if (! download && ! SkillEnum.UG_ANALYSIS.getKey().equals(skillKey)) {
                                                continue;
                                            }
                                        }
                                    }
                                } else {
                                    LOGGER.error("message:{}", message);
                                }
                            }
                            traceLogs.put("traceId", traceId);
                            traceLogs.put("gptTime", lmcLog.getTime());
                        }

                        // The output text, problem location and cost go into gptLog, the entry
                        // created from the input line.
                        gptLog.setLog(lmcLog.getMessage());
                        if (lmcLog.getMessage().contains("问题位置")) {
                            gptLog.setErrorMessage("问题位置" + lmcLog.getMessage().split("问题位置")[1]);
                        }
                        if (lmcLog.getMessage().contains("耗时：")) {
                            gptLog.setCost(lmcLog.getMessage().split("耗时：")[1]);
                        }
                        i++;
                        gptLog.setAppId("gpt");
                        gptLog.setAppName("gpt");
                        gptList.add(gptLog);
                    }
                }
            }

            //如果不符合条件，进行下组轮询
            if (MapUtils.isEmpty(traceLogs) || traceLogs.get("traceId") == null) {
                // Traces without a header traceId are skipped.
                continue;
            }

            // When no plain lines were collected, the trace's ADT lines are fetched again from
            // athena-adt.
            if (CollectionUtils.isEmpty(firstLog)) {
                lmcParams = new HashMap<>(3);
                lmcParams.put("traceId", traceId);
                lmcParams.put("appId", "athena-adt");
                List<String> paramsMessages = new ArrayList<>(2);
                paramsMessages.add("agiledata");
                paramsMessages.add("ADT");
                lmcParams.put("messages", paramsMessages);
                // The page size is the 5000 set by getLog.
                firstLog = lmcService.getdevLogsByParams(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams);
                // A model input line would have given gptLog an id; without one the collected
                // model entries are dropped.
                if (gptLog.getId() == null) {
                    gptList = new ArrayList<>(0);
                }
                // Process-detail and semantic input/output lines are removed since model entries
                // stand for those.
                firstLog.removeIf(logEntry -> logEntry.getMessage().contains("_请求过程为_") || logEntry.getMessage().contains("语义入参") || logEntry.getMessage().contains("语义出参"));
                lmcParams.remove("messages");
            }


            List<LmcLog> lmcLogList = new ArrayList<>(5);

            // Listings recompute the route; in download mode the route passed by the caller stays,
            // which is how sub-routes such as 5.2 reach the checks below.
            if (! download) {
                lmcParams = new HashMap<>(3);
                lmcParams.put("traceId", traceId);
                lmcParams.put("appId", "athena-adt");
                lmcParams.put("message", "agiledata");
                // Agentic runs are always treated as route 3.
                if ("agentic".equals(adeLogRequest.getGptType())) {
                    route = 3.0;
                } else {
                    route = getSkillRoute(traceLogs);
                }
            }

            // firstEnter true lets buildlogs return nothing for local deployments querying "adt",
            // instead of adding a placeholder.
            firstLog = buildlogs(firstLog, lmcParams, true);
            //子问句路由不获取大模型日志
            if (route != 5.2 && route != 6.2) {
                // Sub-question routes 5.2 and 6.2 skip model logs; agentic runs also read the
                // chatdata-langgraph app.
                if ("agentic".equals(adeLogRequest.getGptType())) {
                    lmcParams.put("appId", "chatdata-langgraph");
                    List<LmcLog> chatdataList = lmcService.getdevLogsByParams(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams);
                    if (! CollectionUtils.isEmpty(chatdataList)) {
                        lmcLogList.addAll(buildlogs(chatdataList, lmcParams, false));
                    }
                }
                //获取大模型相关日志
                lmcParams.put("appId", "scrumbi");
                // Model entries are searched by the "agiledata" term plus the main message id.
                lmcParams.remove("message");
                List<String> messageParams = new ArrayList<>(3);
                messageParams.add("agiledata");
                if (StringUtils.hasLength(mainMessageId)) {
                    messageParams.add(mainMessageId);
                }
                lmcParams.put("messages", messageParams);
                // For route 2 the trace filter is removed, so model entries are found by those
                // terms alone.
                if (route == 2) {
                    lmcParams.remove("traceId");
                }

                // The page size and number are those of the original request.
                List<LmcLog> gptLogs = lmcService.getdevLogsByParams(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams);

                // Without model entries the model entry built from the ADT lines is used; with
                // them the paired entries replace it and tokens are summed.
                if (CollectionUtils.isEmpty(gptLogs)) {
                    firstLog.addAll(gptList);
                } else {
                    // Process-detail lines are removed before pairing.
                    gptLogs.removeIf(logEntry -> logEntry.getMessage().contains("_请求过程为_"));
                    lmcLogList.addAll(buildlogs(gptLogs, lmcParams, false));
                    // Passing null for the token map means totals are written only to this trace's
                    // header.
                    calculateTokens(lmcLogList, traceLogs, null);
                }
            }

            // These routes go through the engine, whose entries are fetched and then used to
            // refine the route.
            if (route == 0 || route == 7 || route == 7.1 || route == 5.1 || route == 5.2 || route == 6.1 || route == 3.1 || route == 3) {
                lmcParams.put("traceId", traceId);
                lmcParams.put("appId", "agiledataengine");
                lmcParams.remove("messages");
                // Listings filter engine entries by the "agiledata" term; downloads take all
                // engine entries of the trace.
                if ( !download) {
                    lmcParams.put("message", "agiledata");
                 }
                List<LmcLog> adeLogs = lmcService.getdevLogsByParams(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams);
                lmcLogList.addAll(buildlogs(adeLogs, lmcParams, false));
                if (! download) {
                    if ("agentic".equals(adeLogRequest.getGptType())) {
                        route = 3.0;
                    } else {
                        // judgeRoute returns the skill route first, so the engine scan only
                        // changes the route for questions without a mapped skill.
                        route = judgeRoute(adeLogs, traceLogs);
                    }
                }
            }
            // Collects token totals of sub-questions so they can be added to the main record.
            Map<String, Integer> tokens = new HashMap<>(3);
            // Kanban and PPT listings pull in their sub-question traces, which are written
            // straight into logs.
            if ((route == 5 || route == 6) && ! queryData  && ! download) {
                //获取子问句日志
                buildSubLogByNoES(route, mainMessageId, logs, lmcParams, tenantId, locale, userToken, traceId, adeLogRequest.getTimeStart(), tokens);
            }
            // Listings store an integer route; downloads keep the exact value such as 5.2.
            if (! download) {
                traceLogs.put("route", route.intValue());
            } else {
                traceLogs.put("route", route);
            }
            // Scene and metric routes add execution engine entries, and the scene route also
            // recast entries.
            if (route == 1 || route == 2) {
                //获取执行引擎相关日志
                lmcParams.put("appId", "executionEngine");
                // Each component query reuses the current lmcParams, so the trace filter and terms
                // set above still apply.
                lmcLogList.addAll(buildlogs(lmcService.getdevLogsByParams(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams), lmcParams, false));
                //获取配方日志
                if (route == 1) {
                    // Only route 1 adds recast entries.
                    lmcParams.put("appId", "recast");
                    lmcLogList.addAll(buildlogs(lmcService.getdevLogsByParams(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams), lmcParams, false));
                }
            }
            // dcdpinteract is queried for listings of every route except 4, 5, 6, 7 and 8.
            if (route != 4 && route!= 5 && route != 6 && route != 7 && ! download && route != 8) {
                //内调接口获取日志
                lmcParams.put("appId", "dcdpinteract");
                lmcLogList.addAll(buildlogs(lmcService.getdevLogsByParams(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams), lmcParams, false));
            }
            // DCC entries belong to routes 1 and 2 only.
            if (route == 1 || route == 2) {
                //获取dcc相关日志
                lmcParams.put("appId", "DCC");
                lmcLogList.addAll(buildlogs(lmcService.getdevLogsByParams(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams), lmcParams, false));
            }
            // Kanban questions add echo entries found by message terms, then use the first echo
            // entry's trace id to find the model entries of the board.
            if (route == 5) {
                // The echo query runs without a trace filter.
                lmcParams.remove("traceId");
                lmcParams.put("appId", "agiledataecho");
                List<LmcLog> echoList = buildlogs(lmcService.getdevLogsByParams(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams), lmcParams, false);
                // Only the first non-blank trace id among the echo entries is taken.
                if (! CollectionUtils.isEmpty(echoList)) {
                    for (LmcLog echoLog : echoList) {
                        if (StringUtils.hasText(echoLog.getTraceId())) {
                            lmcParams.put("traceId", echoLog.getTraceId());
                            break;
                        }
                    }
                }
                lmcLogList.addAll(echoList);
                // The model query uses the echo trace id set just above.
                lmcParams.put("appId", "scrumbi");
                List<LmcLog> gptLogs = lmcService.getdevLogsByParams(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams);
                if (!CollectionUtils.isEmpty(gptLogs)) {
                  gptLogs.removeIf(logEntry -> logEntry.getMessage().contains("_请求过程为_"));
                  lmcLogList.addAll(buildlogs(gptLogs, lmcParams, false));
                  calculateTokens(lmcLogList, traceLogs, null);
                }
            } else if (route == 6 && queryData) {
                // PPT-structure questions add file-parsing entries of the trace, and their route
                // is relabelled 6.2.
                lmcParams.put("traceId", traceId);
                lmcParams.remove("message");
                lmcParams.put("appId", "fileparsing");
                lmcLogList.addAll(buildlogs(lmcService.getdevLogsByParams(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams), lmcParams, false));
                // This overwrites the integer route stored earlier.
                traceLogs.put("route", 6.2);
            } else if (download && route == 6.2) {
                //下载的时候，补齐ppt日志获取
                lmcParams.put("appId", "fileparsing");
                // Downloads of route 6.2 fetch the file-parsing entries under the current filters.
                lmcLogList.addAll(buildlogs(lmcService.getdevLogsByParams(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams), lmcParams, false));
            } else if (route == 7) {
                // Excel questions find file-parsing entries by the main message id instead of the
                // trace.
                lmcParams.remove("traceId");
                lmcParams.remove("messages");
                List<String> paramsMessages = new ArrayList<>(2);
                paramsMessages.add("agiledata");
                paramsMessages.add(mainMessageId);
                lmcParams.put("messages", paramsMessages);
                lmcParams.put("appId", "fileparsing");
                lmcLogList.addAll(buildlogs(lmcService.getdevLogsByParams(tenantId, locale, adeLogRequest.getPageSize(), adeLogRequest.getPageNum(), userToken, lmcParams), lmcParams, false));

                // When no file-parsing entry has both an id and a message the route becomes 7.1;
                // otherwise token totals are computed.
                if(! lmcLogList.stream().anyMatch(logEntry -> logEntry.getId() != null && logEntry.getMessage() != null && logEntry.getAppId().equals("fileparsing"))) {
                    traceLogs.put("route", 7.1);
                } else {
                    calculateTokens(lmcLogList, traceLogs, null);
                }
            }

            // All component entries join the question-level entries before the common sort.
            firstLog.addAll(lmcLogList);


            // 对集合进行排序
            firstLog.sort((first, second) -> {
                // Same ordering rule as in getLog: entries missing a date go last, the rest by
                // createDate.
                if (first == second) {
                    return 0;
                }
                // time、createDate、modifyDate 任一为空视为无效，排在最后
                boolean firstIsInvalid = first.getTime() == null || first.getCreateDate() == null || first.getModifyDate() == null;
                boolean secondIsInvalid = second.getTime() == null || second.getCreateDate() == null || second.getModifyDate() == null;
                if (firstIsInvalid && secondIsInvalid) {
                    return 0;
                }
                if (firstIsInvalid) {
                    return 1;
                }
                if (secondIsInvalid) {
                    return -1;
                }
                // 按 createDate 从小到大排序
                return first.getCreateDate().compareTo(second.getCreateDate());
            });

            //整理下调用的先后顺序
            List<LmcLog> newLmcLog = new ArrayList<>(firstLog.size());
            // Orders entries with athena-adt first, after dropping entries hidden by deployment or
            // route.
            for (LmcLog lmcLog : firstLog) {
                //屏蔽无用信息
                if ("local".equals(xxlJobConfig.getDeployCloud()) && DWApplicationPropertiesUtils.getProperty("application", "lmc.appId").equals(lmcLog.getAppId())) {
                    // Local deployments hide entries of the configured lmc.appId; route 3 hides
                    // dcdpinteract.
                    continue;
                }
                if (route == 3 && "dcdpinteract".equals(lmcLog.getAppId())) {
                    continue;
                }
                // Each athena-adt entry is inserted at index 0, reversing their relative order.
                if ("appId".equals(lmcLog.getAppId()) || "athena-adt".equals(lmcLog.getAppId())) {
                    newLmcLog.add(0, lmcLog);
                } else {
                    newLmcLog.add(lmcLog);
                }
            }
            // Sub-question token totals are added to the main record's own totals computed
            // earlier.
            if (MapUtils.isNotEmpty(tokens)) {
                traceLogs.put("total", tokens.get("total") + (Integer) traceLogs.get("total"));
                traceLogs.put("totalInput", tokens.get("totalInput") + (Integer) traceLogs.get("totalInput"));
                traceLogs.put("totalOutput", tokens.get("totalOutput") + (Integer) traceLogs.get("totalOutput"));
            }
            traceLogs.put("data", newLmcLog);
            // Only kanban and PPT records carry the composite traceId; the map key is always
            // trace_main.
            if (route == 5 || route == 6) {
                traceLogs.put("traceId", traceId + "_主_" + mainMessageId);
            }
            logs.put(traceId + "_" + mainMessageId, traceLogs);
        }
    }

    /**
     * Merges a tenant name that contains underscores into one field so that the question, skill,
     * type and main id keep fixed positions.
     */
    private String buildTenantNameMessage(String message, String tenantId) {
        StringBuilder newMessage = new StringBuilder();
        StringBuilder tenantName = new StringBuilder();
        String[] ms = message.split("_");
        String split = "";
        // Only messages whose field 4 is the tenant and that have at least nine fields are
        // rewritten; others are returned unchanged.
        if (ms[4].equals(tenantId)) {
            // Fewer than nine fields cannot hold the fields after the tenant name.
            if (ms.length < 9) {
                return message;
            }
            // Searches for the field holding both a colon and the capture marker, which is the
            // main message id field.
            for (int i = 4; i < ms.length; i++) {
                //判断下获取问句的前边是不是：
                if ( ms[i].contains(":") && ms[i].contains("获取用户提问")) {
                    //判断问句的前边是userId还是租户名称
                    if (ms[i - 1].length() < 2) {
                        // A short field before the marker means the normalised position is 9,
                        // otherwise 10; at that position nothing needs merging.
                        if ( i != 9 ) {
                            // Example: fields [agiledata, adt, u1, bob, T1, Acme, Co, q, 3, 0,
                            // m9:获取用户提问...] find the marker at 10, so fields 5 and 6 give the
                            // tenant name "AcmeCo".
                            for (int j = 5; j < i-3; j++) {
                                tenantName.append(ms[j]);
                            }
                            // split holds the four fields before and including the id, here
                            // "q_3_0_m9", used to find where the original tail starts.
                            split =  ms[i - 3] + "_" + ms[i - 2]+ "_" + ms[i - 1] + "_" + ms[i].split(":")[0];
                            break;
                        }
                    } else {
                        if ( i != 10 ) {
                            for (int j = 5; j < i-3; j++) {
                                tenantName.append(ms[j]);
                            }
                            split =  ms[i - 3] + "_" + ms[i - 2]+ "_" + ms[i - 1] + "_" + ms[i].split(":")[0];
                            break;
                        }
                    }
                }
            }
            // An empty split means no merge was needed or no marker was found, and the message is
            // returned unchanged.
            if (StringUtils.hasText(split)) {
                for (int i = 0; i < 5; i++) {
                    newMessage.append(ms[i]).append("_");
                }
                newMessage.append(tenantName).append("_").append(split);
                // The rest of the message after the first occurrence of split is appended;
                // Pattern.quote keeps it from being read as a regex. The example result is
                // "agiledata_adt_u1_bob_T1_AcmeCo_q_3_0_m9:获取用户提问...".
                newMessage.append(message.split(Pattern.quote(split)) [1]);
                return newMessage.toString();
            }
        }
        return message;
    }

    /**
     * Sums model token usage over entries that hold a model output and writes totals and the first
     * model name into the trace header.
     */
    private void calculateTokens(List<LmcLog> lmcLogList, Map<String, Object> traceLogs, Map<String, Integer> tokens) {
        if (CollectionUtils.isEmpty(lmcLogList)) {
            return;
        }
        int totalInput = 0, totalOutput = 0, totalTotal = 0;
        String modelName = "";
        for (LmcLog lmcLog : lmcLogList) {
            // Only gpt, chatdata-langgraph and file-parsing entries with input tokens already set
            // and a log text are read.
            if (("gpt".equals(lmcLog.getAppId()) || "chatdata-langgraph".equals(lmcLog.getAppId()) || "fileparsing".equals(lmcLog.getAppId())) && lmcLog.getInputTokens() != null && StringUtils.hasLength(lmcLog.getLog())) {
                // The JSON after "出参:" is the model response.
                String[] strings = lmcLog.getLog().split("出参:");
                if (strings.length > 1) {
                    // Unparseable responses are skipped.
                    ScrumBiModelLog scrumBiModelLog = JsonUtil.getObject(strings[1], ScrumBiModelLog.class);
                    if (scrumBiModelLog == null) {
                        continue;
                    }
                    lmcLog.setUseModel(scrumBiModelLog.getModel());
                    // The first entry with a model sets the header's model name.
                    if (! StringUtils.hasLength(modelName)) {
                        modelName = lmcLog.getUseModel();
                    }
                    if (StringUtils.hasLength(scrumBiModelLog.getPromptName())) {
                        lmcLog.setStepName(scrumBiModelLog.getPromptName());
                    }
                    // Missing usage leaves the entry's previous token values in place.
                    if (scrumBiModelLog.getUsage() != null) {
                        Usage usage = scrumBiModelLog.getUsage();
                        if (usage.getCompletionTokens() != null) {
                            lmcLog.setOutputTokens(usage.getCompletionTokens());
                            totalOutput += lmcLog.getOutputTokens();
                        }
                        if (usage.getPromptTokens() != null) {
                            lmcLog.setInputTokens(usage.getPromptTokens());
                            totalInput += lmcLog.getInputTokens();
                        }
                        if (usage.getTotalTokens() != null) {
                            lmcLog.setTotalTokens(usage.getTotalTokens());
                            totalTotal += lmcLog.getTotalTokens();
                        }
                    }
                }
            }
        }
        // The header totals are overwritten, not added to: two entries of 100 and 50 total tokens
        // give total 150 regardless of earlier values.
        traceLogs.put("model", modelName);
        traceLogs.put("total", totalTotal);
        traceLogs.put("totalInput", totalInput);
        traceLogs.put("totalOutput", totalOutput);
        // A filled token map is added to; an empty non-null map is initialised; null is ignored.
        if (MapUtils.isNotEmpty(tokens)) {
            tokens.put("total", tokens.get("total") + totalTotal);
            tokens.put("totalInput", tokens.get("totalInput") + totalInput);
            tokens.put("totalOutput", tokens.get("totalOutput") + totalOutput);
        } else if (tokens != null) {
            // First call for a shared map: sub-question A with 120 tokens sets total 120, and
            // sub-question B with 80 raises it to 200.
            tokens.put("total", totalTotal);
            tokens.put("totalInput", totalInput);
            tokens.put("totalOutput", totalOutput);
        }
    }


    /**
     * 获取子问句（问句入参/出参）对应的查询数据日志
     *
     * @param tenantId
     * @param locale
     * @param userToken
     * @param lmcParams
     * @param logs
     * @param subQueryDataMessageIds
     * @param subMessageIds
     * @param adtSubLog
     * @param mainTraceId
     */
    private void getSubQueryDataLogs(String tenantId, String locale, String userToken, HashMap<String, Object> lmcParams, Map<String, Map<String, Object>> logs, Map<String, SubLogParams> subQueryDataMessageIds, Map<String, SubLogParams> subMessageIds, List<LmcLog> adtSubLog, String mainTraceId, double route) {
        // First pass collects data-query sub-questions: question input or output lines of other
        // traces that belong to the main message.
        for (LmcLog subLog : adtSubLog) {
            // The main trace is excluded so only sub-question traces are listed.
            if (subLog.getMessage() != null && subLog.getMessage().contains("agiledata_")
                    && (subLog.getMessage().contains("问句出参") || subLog.getMessage().contains("问句入参"))
                    && ! mainTraceId.equals(subLog.getTraceId())) {
                SubLogParams subLogParams = new SubLogParams();
                String[] messages = subLog.getMessage().split("_");
                // Header fields need more than six fields; the rest need more than ten, with field
                // 10 holding the sub message id.
                if (messages.length > 6) {
                    subLogParams.setUserId(messages[2]);
                    subLogParams.setUserName(messages[3]);
                    subLogParams.setTenantId(messages[4]);
                    subLogParams.setTenantName(messages[5]);
                }
                // Lines with ten or fewer fields add nothing.
                if (messages.length > 10) {
                    subLogParams.setQuestion(messages[6]);
                    subLogParams.setSkillKey(messages[SKILL_KEY_INDEX]);
                    subLogParams.setQuestionType(messages[8]);
                    subLogParams.setTraceId(subLog.getTraceId());
                    subLogParams.setGptTime(subLog.getTime());
                    // For field 10 "s2:..." the sub message id is "s2".
                    String subMessageId = messages[10].split(":")[0];
                    // Ids already listed as analysis sub-questions and question type "0" are
                    // skipped; input and output lines of one sub-question share the key, so the
                    // later one wins.
                    if (! subMessageIds.containsKey(subMessageId) && !"0".equals(messages[8])) {
                        subQueryDataMessageIds.put(subMessageId, subLogParams);
                    }
                }
            }
        }
        // Second pass: one record per sub-question with its ADT and engine entries.
        for (String subMessageId : subQueryDataMessageIds.keySet()) {
            Map<String, Object> traceLogs = new LinkedHashMap<>(7);
            SubLogParams subLogParams = subQueryDataMessageIds.get(subMessageId);
            traceLogs.put("tenantId", subLogParams.getTenantId());
            traceLogs.put("tenantName", subLogParams.getTenantName());
            traceLogs.put("userId", subLogParams.getUserId());
            traceLogs.put("userName", subLogParams.getUserName());
            traceLogs.put("skillKey", subLogParams.getSkillKey());
            traceLogs.put("questionType", subLogParams.getQuestionType());
            traceLogs.put("question", subLogParams.getQuestion());
            traceLogs.put("traceId", subLogParams.getTraceId());
            traceLogs.put("gptTime", subLogParams.getGptTime());
            // lmcParams is shared with the caller and rewritten for every sub-question.
            lmcParams.put("traceId", subLogParams.getTraceId());
            lmcParams.put("appId", "athena-adt");
            // ADT lines are found by sub id, the ADT tag and "agiledata".
            List<String> subMessageParams = new ArrayList<>(3);
            subMessageParams.add(subMessageId);
            subMessageParams.add("ADT");
            subMessageParams.add("agiledata");
            lmcParams.put("messages", subMessageParams);
            List<LmcLog> allLogs = new ArrayList<>(10);
            // Each query reads at most 5000 entries from page 1.
            List<LmcLog> adtLog = lmcService.getdevLogsByParams(tenantId, locale, "5000", "1", userToken, lmcParams);
            if (! CollectionUtils.isEmpty(adtLog)) {
                adtLog.removeIf(logEntry -> logEntry.getMessage().contains("_请求过程为_"));
            }

            allLogs.addAll(buildlogs(adtLog, lmcParams, false));


            // Engine entries are searched with the sub id and "agiledata" only.
            lmcParams.put("appId", "agiledataengine");
            // subMessageParams is the list stored in lmcParams, so removing ADT also changes the
            // map's terms.
            subMessageParams.remove("ADT");
            lmcParams.put("messages", subMessageParams);
            List<LmcLog> adeLog = lmcService.getdevLogsByParams(tenantId, locale, "5000", "1", userToken, lmcParams);

            allLogs.addAll(buildlogs(adeLog, lmcParams, false));

            // 对集合进行排序
            allLogs.sort((first, second) -> {
                // Entries missing a date go last, the rest by createDate.
                if (first == second) {
                    return 0;
                }
                // time、createDate、modifyDate 任一为空视为无效，排在最后
                boolean firstIsInvalid = first.getTime() == null || first.getCreateDate() == null || first.getModifyDate() == null;
                boolean secondIsInvalid = second.getTime() == null || second.getCreateDate() == null || second.getModifyDate() == null;
                if (firstIsInvalid && secondIsInvalid) {
                    return 0;
                }
                if (firstIsInvalid) {
                    return 1;
                }
                if (secondIsInvalid) {
                    return -1;
                }
                // 按 createDate 从小到大排序
                return first.getCreateDate().compareTo(second.getCreateDate());
            });


            //整理下调用的先后顺序
            List<LmcLog> newLmcLog = new ArrayList<>(allLogs.size());
            // athena-adt entries first, in reverse order of appearance.
            for(LmcLog lmcLog : allLogs){
                if("appId".equals(lmcLog.getAppId()) || "athena-adt".equals(lmcLog.getAppId())){
                    newLmcLog.add(0,lmcLog);
                }else{
                    newLmcLog.add(lmcLog);
                }
            }

            // Kanban and PPT data-query sub-questions are marked 5.2 and 6.2.
            if (route == 6 || route == 5) {
                traceLogs.put("route", route + 0.2);
            }

            // The composite id trace_主_main_子_sub is what download mode splits to query this
            // sub-question again.
            traceLogs.put("traceId", subLogParams.getTraceId() + "_主_" + mainTraceId + "_子_" + subMessageId);
            traceLogs.put("data", newLmcLog);
            // logs is keyed by trace, main id and sub id, so sub-question records sit next to the
            // main ones.
            logs.put(subLogParams.getTraceId()  + "_" + mainTraceId + "_" + subMessageId, traceLogs);
        }
    }

    /**
     * Builds records for analysis sub-questions: semantic input or output lines of other traces;
     * their ids are left in subMessageIds so the data-query pass skips them.
     */
    private void getSubAnalysisLogs(String tenantId, String locale, String userToken, HashMap<String, Object> lmcParams, Map<String, Map<String, Object>> logs, Map<String, SubLogParams> subMessageIds, List<LmcLog> adtSubLog, String mainTraceId, Double route, Map<String, Integer> tokens) {
        // Same field layout and length rules as the data-query pass.
        for (LmcLog subLog : adtSubLog) {
            if (subLog.getMessage() != null && subLog.getMessage().contains("agiledata_")
                    && (subLog.getMessage().contains("语义入参") || subLog.getMessage().contains("语义出参"))
                    && ! mainTraceId.equals(subLog.getTraceId())) {
                SubLogParams subLogParams = new SubLogParams();
                String[] messages = subLog.getMessage().split("_");
                if (messages.length > 6) {
                    subLogParams.setUserId(messages[2]);
                    subLogParams.setUserName(messages[3]);
                    subLogParams.setTenantId(messages[4]);
                    subLogParams.setTenantName(messages[5]);
                }
                if (messages.length > 10) {
                    subLogParams.setQuestion(messages[6]);
                    subLogParams.setSkillKey(messages[SKILL_KEY_INDEX]);
                    subLogParams.setQuestionType(messages[8]);
                    subLogParams.setTraceId(subLog.getTraceId());
                    subLogParams.setGptTime(subLog.getTime());
                    // Input and output lines of one sub-question share the key, so the later
                    // line's fields win.
                    subMessageIds.put(messages[10].split(":")[0], subLogParams);
                }
            }
        }
        // One record per analysis sub-question, with ADT, model and engine entries.
        for (String subMessageId : subMessageIds.keySet()) {
            Map<String, Object> traceLogs = new LinkedHashMap<>(7);
            SubLogParams subLogParams = subMessageIds.get(subMessageId);
            traceLogs.put("tenantId", subLogParams.getTenantId());
            traceLogs.put("tenantName", subLogParams.getTenantName());
            traceLogs.put("userId", subLogParams.getUserId());
            traceLogs.put("userName", subLogParams.getUserName());
            traceLogs.put("skillKey", subLogParams.getSkillKey());
            traceLogs.put("questionType", subLogParams.getQuestionType());
            traceLogs.put("question", subLogParams.getQuestion());
            traceLogs.put("traceId", subLogParams.getTraceId());
            traceLogs.put("gptTime", subLogParams.getGptTime());
            // The shared lmcParams is rewritten per sub-question here too.
            lmcParams.put("traceId", subLogParams.getTraceId());
            lmcParams.put("appId", "athena-adt");
            List<String> subMessageParams = new ArrayList<>(3);
            subMessageParams.add(subMessageId);
            subMessageParams.add("ADT");
            subMessageParams.add("agiledata");
            lmcParams.put("messages", subMessageParams);
            List<LmcLog> allLogs = new ArrayList<>(10);
            List<LmcLog> adtLog = lmcService.getdevLogsByParams(tenantId, locale, "5000", "1", userToken, lmcParams);
            if (! CollectionUtils.isEmpty(adtLog)) {
                adtLog.removeIf(logEntry -> logEntry.getMessage().contains("_请求过程为_"));
                //把语义出参换成gpt
                for (LmcLog lmcLog : adtLog) {
                    // Semantic input and output lines are relabelled gpt so they show as model
                    // steps.
                    if (lmcLog.getMessage() != null && (lmcLog.getMessage().contains("语义出参：") || lmcLog.getMessage().contains("语义入参："))) {
                        lmcLog.setAppId("gpt");
                        lmcLog.setAppName("gpt");
                    }
                }
            }

            allLogs.addAll(buildlogs(adtLog, lmcParams, false));


            // Model entries are searched by the sub id and "agiledata" without the ADT tag.
            lmcParams.put("appId", "scrumbi");
            subMessageParams.remove("ADT");
            lmcParams.put("messages", subMessageParams);
            List<LmcLog> gptLogs = lmcService.getdevLogsByParams(tenantId, locale, "5000", "1", userToken, lmcParams);
            allLogs.addAll(buildlogs(gptLogs, lmcParams, false));
            // Totals go to this record and, when a token map is given, accumulate in it for the
            // main record.
            calculateTokens(gptLogs, traceLogs, tokens);

            // Engine entries reuse the same terms.
            lmcParams.put("appId", "agiledataengine");
            List<LmcLog> adeLog = lmcService.getdevLogsByParams(tenantId, locale, "5000", "1", userToken, lmcParams);

            allLogs.addAll(buildlogs(adeLog, lmcParams, false));

            // 对集合进行排序
            allLogs.sort((first, second) -> {
                if (first == second) {
                    return 0;
                }
                // time、createDate、modifyDate 任一为空视为无效，排在最后
                boolean firstIsInvalid = first.getTime() == null || first.getCreateDate() == null || first.getModifyDate() == null;
                boolean secondIsInvalid = second.getTime() == null || second.getCreateDate() == null || second.getModifyDate() == null;
                if (firstIsInvalid && secondIsInvalid) {
                    return 0;
                }
                if (firstIsInvalid) {
                    return 1;
                }
                if (secondIsInvalid) {
                    return -1;
                }
                // 按 createDate 从小到大排序
                return first.getCreateDate().compareTo(second.getCreateDate());
            });

            //整理下调用的先后顺序
            List<LmcLog> newLmcLog = new ArrayList<>(allLogs.size());
            for(LmcLog lmcLog : allLogs){
                if("appId".equals(lmcLog.getAppId()) || "athena-adt".equals(lmcLog.getAppId())){
                    newLmcLog.add(0,lmcLog);
                }else{
                    newLmcLog.add(lmcLog);
                }
            }

            // Kanban and PPT analysis sub-questions are marked 5.1 and 6.1.
            if (route == 6 || route == 5) {
                traceLogs.put("route", route + 0.1);
            }

            traceLogs.put("data", newLmcLog);
            traceLogs.put("traceId", subLogParams.getTraceId() + "_主_" + mainTraceId + "_子_" + subMessageId);
            // Same composite key scheme as the data-query records.
            logs.put(subLogParams.getTraceId()  + "_" + mainTraceId + "_" + subMessageId, traceLogs);
        }
    }

    /**
     * Finds the sub-question traces of a kanban or PPT question through the ADT lines carrying its
     * main message id, then builds analysis and data-query records in that order, because the
     * data-query pass skips ids the analysis pass found.
     */
    private void buildSubLogByNoES(double route, String mainMessageId, Map<String, Map<String, Object>> logs, HashMap<String, Object> lmcParams, String tenantId, String locale, String userToken, String mainTraceId, String timeStart, Map<String, Integer> tokens) {
        //需要获取同组内消息
        lmcParams.remove("traceId");
        // The search spans all traces from timeStart with the main id, ADT and "agiledata" terms.
        lmcParams.put("appId", "athena-adt");
        lmcParams.remove("message");
        List<String> messageParams = new ArrayList<>(3);
        messageParams.add(mainMessageId);
        messageParams.add("ADT");
        messageParams.add("agiledata");
        lmcParams.put("messages", messageParams);
        // A null timeStart is stored as null in the map.
        lmcParams.put("timeStart", timeStart);
        // This path reads at most 1000 lines from page 1.
        List<LmcLog> adtSubLog = lmcService.getdevLogsByParams(tenantId, locale, "1000", "1", userToken, lmcParams);
        Map<String, SubLogParams> subMessageIds = new LinkedHashMap<>(8);
        // The token map collects sub-question totals for the caller.
        getSubAnalysisLogs(tenantId, locale, userToken, lmcParams, logs, subMessageIds, adtSubLog, mainTraceId, route, tokens);

        Map<String, SubLogParams> subQueryDataMessageIds = new LinkedHashMap<>(8);
        // Runs second so the ids found above are excluded.
        getSubQueryDataLogs(tenantId, locale, userToken, lmcParams, logs, subQueryDataMessageIds, subMessageIds, adtSubLog, mainTraceId, route);
        // The sub-log helpers replaced "messages" in lmcParams with their own lists; it is set
        // back to the main id and "agiledata" for the caller.
        if ( ! messageParams.contains("agiledata")) {
            messageParams.add("agiledata");
        }
        // Without ADT the caller's next queries search by main id and "agiledata".
        messageParams.remove("ADT");
        lmcParams.put("messages", messageParams);
    }

    /**
     * ES counterpart of buildSubLogByNoES: 5000 lines, no token map, same order and same reset of
     * lmcParams.
     */
    private void buildSubLogByES(double route, String mainMessageId, Map<String, Map<String, Object>> logs, HashMap<String, Object> lmcParams, String tenantId, String locale, String userToken, String mainTraceId, String timeStart) {
        //需要获取同组内消息
        lmcParams.remove("traceId");
        lmcParams.put("appId", "athena-adt");
        lmcParams.remove("message");
        List<String> messageParams = new ArrayList<>(3);
        messageParams.add(mainMessageId);
        messageParams.add("ADT");
        messageParams.add("agiledata");
        lmcParams.put("messages", messageParams);
        lmcParams.put("timeStart", timeStart);
        // NoPression query used for the ES path.
        List<LmcLog> adtSubLog = lmcService.getdevLogsByParamsNoPression(tenantId, locale, "5000", "1", userToken, lmcParams);
        Map<String, SubLogParams> subMessageIds = new LinkedHashMap<>(8);
        // Null token map, so sub-question totals stay in their own records.
        getSubAnalysisLogs(tenantId, locale, userToken, lmcParams, logs, subMessageIds, adtSubLog, mainTraceId, route, null);

        Map<String, SubLogParams> subQueryDataMessageIds = new LinkedHashMap<>(8);
        getSubQueryDataLogs(tenantId, locale, userToken, lmcParams, logs, subQueryDataMessageIds, subMessageIds, adtSubLog, mainTraceId, route);
        // Leaves messages as the main id and "agiledata".
        messageParams.remove("ADT");
        if ( ! messageParams.contains("agiledata")) {
            messageParams.add("agiledata");
        }
        lmcParams.put("messages", messageParams);
    }

    /**
     * Logs in through IAM with name, password hash and client key, and returns the login DTO
     * filled with tokens, user and default tenant.
     */
    @Override
    public ResultDto<UserLoginDto> v2Login(UserLoginDto userLoginDto) {
        UserDO input = new UserDO();
        input.setName(userLoginDto.getName());
        input.setPasswordHash(userLoginDto.getPasswordHash());
        input.setClientEncryptPublicKey(userLoginDto.getClientEncryptPublicKey());
        // A null user means the login failed.
        UserDO userDO = iamService.login(input);
        // The wrapper is turned off for both outcomes.
        if (userDO == null) {
            DWServiceContext.getContext().setStandardResult(false);
            return ResultDto.buildError("登录失败，请稍后重试!");
        }
        userLoginDto.setToken(userDO.getToken());
        userLoginDto.setState(2);
        userLoginDto.setUserName(userDO.getNickName());
        userLoginDto.setIamToken(userDO.getIamToken());
        userLoginDto.setDefaultTenantId(userDO.getTenantId());
        userLoginDto.setDefaultTenantName(userDO.getTenantName());
        userLoginDto.setAgreeAgreement(userDO.isAgreeAgreement());
        userLoginDto.setUserId(userDO.getUserId());
        // The password field is cleared before the DTO is returned.
        userLoginDto.setPassword(null);
        DWServiceContext.getContext().setStandardResult(false);
        return ResultDto.buildOK().setData(userLoginDto);
    }

    /**
     * Lists the user's tenants using the middleware auth header as token; an empty list is
     * reported as an error asking the user to join a company.
     */
    @Override
    public ResultDto<?> queryUserTenants() {
        String token = (String) DWServiceContext.getContext().getRequestHeader().get("digi-middleware-auth-user");

        List<JSONObject> tenantList = iamService.queryUserTenants(token);

        DWServiceContext.getContext().setStandardResult(false);
        // Standard wrapping was already turned off above for both outcomes.
        if (CollectionUtils.isEmpty(tenantList)) {
            return ResultDto.buildError("未查到租户信息，请检查是否加入企业");
        }
        return ResultDto.buildOK().setData(tenantList);
    }

    /**
     * Switches the user to another tenant and returns the new token, IAM token and the tenant's
     * team id.
     */
    @Override
    public ResultDto<?> changeTenantId(UserChangeTenantIdDto userChangeTenantIdDto) {
        String token = (String) DWServiceContext.getContext().getRequestHeader().get("digi-middleware-auth-user");

        String tenantId = userChangeTenantIdDto.getTenantId();

        // The team id is looked up with the IAM token of the switched user.
        UserDO user = iamService.switchTenant(token, tenantId);
        String tenantTeamId = iamService.getTenantTeamId(user.getIamToken());
        Map<String, String> result = new HashMap<>(3);
        result.put("token", user.getToken());
        result.put("iamToken", user.getIamToken());
        result.put("teamId", tenantTeamId);
        DWServiceContext.getContext().setStandardResult(false);
        return ResultDto.buildOK().setData(result);
    }

    /**
     * Checks the account through the operate platform API; local deployments skip the call and
     * return true.
     */
    @Override
    public ResultDto<?> accountCheck(UserLoginDto userLoginDto) {
        String token = (String) DWServiceContext.getContext().getRequestHeader().get("digi-middleware-auth-user");
        JSONObject request = new JSONObject();
        request.put("account", userLoginDto.getUserId());
        request.put("name", userLoginDto.getUserName());
        // The check runs only on cloud deployments.
        if ("local".equals(xxlJobConfig.getDeployCloud())) {
            DWServiceContext.getContext().setStandardResult(false);
            return ResultDto.buildOK().setData(true);
        }
        // Only the data field of the platform answer is returned.
        JSONObject jsonObject = operatePlatformApiServiceHelper.apiInvoke(HttpMethod.POST, JSONObject.toJSONString(request), "/platform/troubleshoot/check", token);
        DWServiceContext.getContext().setStandardResult(false);
        return ResultDto.buildOK().setData(jsonObject.get("data"));
    }

    /**
     * Exports the log records of getLog as a spreadsheet of one row per entry and returns the file
     * service's share URL.
     */
    @Override
    public ResultDto<?> getErrorLog(AdeLogRequest adeLogRequest) {
        //指定路由时按下载模式查询
        if (adeLogRequest.getRoute() != null) {
            // A given route forces download mode, so getLog keeps that route instead of
            // recomputing it.
            adeLogRequest.setDownload(true);
        }
        // Runs the full listing in this call and reads its data map.
        ResultDto<?> resultDto = getLog(adeLogRequest);
        if (resultDto.getData() == null) {
            return ResultDto.buildError("未查到相关日志，请改变条件或稍后重试~");
        }
        Map<String, Map<String, Object>> logs = (Map<String, Map<String, Object>>) resultDto.getData();
        List<AgileDataDownloadDto> agileDataLogs = new ArrayList<>(16);
        // Each record becomes several rows, one per entry, all carrying the record's question,
        // user and tenant.
        for (String traceId : logs.keySet()) {
            Map<String, Object> traceLogs = logs.get(traceId);
            if (traceLogs.get("data") == null) {
                continue;
            }
            // The entries are converted to LmcLog through a JSON round trip, so map or object
            // forms both read the same.
            List<LmcLog> lmcLog = JsonUtil.getList(JsonUtil.getJsonString(traceLogs.get("data")), LmcLog.class);
            if (CollectionUtils.isEmpty(lmcLog)) {
                continue;
            }
            // Question type "1" is labelled as a generated question, anything else as a user
            // question.
            String questionType = (String) traceLogs.get("questionType");
            for (LmcLog log : lmcLog) {
                // User and tenant columns show name followed by id in parentheses, e.g. "bob(u1)";
                // success depends only on the entry's error flag.
                AgileDataDownloadDto agileDataDownloadDto = new AgileDataDownloadDto((String) traceLogs.get("question"), log.getTraceId(), (String) traceLogs.get("gptTime"), traceLogs.get("userName") + "(" + traceLogs.get("userId") + ")", traceLogs.get("tenantName") + "(" + traceLogs.get("tenantId") + ")", LogUtils.buildModuleId(log.getAppId()), log.getMessage(), log.getLog(), log.getCreateDate(), log.getModifyDate(), log.getError() ? "失败" : "成功", "1".equals(questionType) ? "生成问句" : "用户问句", log.getStepName(), log.getInputTokens(), log.getOutputTokens(), log.getTotalTokens());
                agileDataLogs.add(agileDataDownloadDto);
            }
        }
        // No rows means no matching entry, which is reported instead of an empty file.
        if (CollectionUtils.isEmpty(agileDataLogs)) {
            return ResultDto.buildError("未查到相关日志，请改变条件或稍后重试~");
        }
        String shareUrl = "";
        try {
            // Builds one sheet titled 对话日志 with the download columns and asks the file service for
            // a share URL.
            if ( ! CollectionUtils.isEmpty(agileDataLogs)) {
                Map<String, Object> excelRequest = new HashMap<>(2);
                List<ExcelSheet> excelSheets = new ArrayList<>(1);
                // The header and key lists fix the column order.
                excelSheets.add(ExcelSheet.build("对话日志", agileDataLogDownloadHeader, agileDataLogDataDownloadKey, agileDataLogs));
                excelRequest.put("fileName", "问题日志_");
                excelRequest.put("fileData", excelSheets);
                excelRequest.put("tenantId", adeLogRequest.getTenantId());
                // The tenant id is passed both as argument and inside the request body.
                shareUrl = fileParsingService.getDmcShareUrl(adeLogRequest.getTenantId(), adeLogRequest.getUserToken(), adeLogRequest.getLocale(), excelRequest);
            }
        }catch (IllegalStateException e) {
            // An IllegalStateException reports its message to the caller; other exceptions give a
            // generic export error.
            LOGGER.error("Illegal state: {}", e.getMessage());
            return ResultDto.buildError("服务器内部错误：" + e.getMessage());
        } catch (Exception e) {
            LOGGER.error("Error exporting logs: ", e);
            return ResultDto.buildError("导出错误日志失败");
        }
        DWServiceContext.getContext().setStandardResult(false);
        return ResultDto.buildOK().setData(shareUrl);

    }

    /**
     * Analyses the logs of one answer: finds its trace ids, sorts each trace's entries into
     * per-component records, runs the handlers, stores the records and marks the answer row as
     * processed.
     */
    @Override
    public ResultDto<?> syncLog(SyncRequest syncRequest) {
        String token = (String) DWServiceContext.getContext().getRequestHeader().get("digi-middleware-auth-user");
        // Without the middleware auth header the token from the request body is used.
        if (StringUtils.isEmpty(token)) {
            token = syncRequest.getToken();
        }
        String locale = syncRequest.getLocale();
        List<PixBackendResonse> pixBackendResonses = new ArrayList<>(1);
        //这里是pinpointId的集合
        List<LmcLog> lmcPpLogs = lmcService.getdevLogsByParamsNoPression(syncRequest.getTenantId(), locale, "5000", "1", token, buildPinpointParams(syncRequest));
        // Trace ids collected here are never added to, so the contains check does not remove
        // repeats; duplicates are skipped later in the main loop.
        List<String> pixIds = new ArrayList<>(1);
        if ( !CollectionUtils.isEmpty(lmcPpLogs)) {
            for (LmcLog lmcLog : lmcPpLogs) {
                // Each trace id becomes a response carrying the answer's message id and the entry
                // time.
                if (pixIds.contains(lmcLog.getTraceId())) {
                    continue;
                }
                PixBackendResonse resonse = new PixBackendResonse();
                resonse.setMessageId(syncRequest.getGenerateSerialNo());
                resonse.setPixId(lmcLog.getTraceId());
                resonse.setCreateTime(lmcLog.getTime());
                pixBackendResonses.add(resonse);
            }
        }
        // No trace at all means either the logs are gone or they are not written yet.
        if (CollectionUtils.isEmpty(pixBackendResonses)) {
            //回答时间超出日志保留期限，直接标记为未找到日志
            if ( DateTimeUtil.compareTime(syncRequest.getAnswerTime(), DateTimeUtil.getNowPlusDaysToString(-31))){
                // Old answers are marked with the not-found reason and saved as done without
                // retrying.
                AgileDataLog agileDataLog = new AgileDataLog();
                agileDataLog.setGenerateSerialNo(syncRequest.getGenerateSerialNo());
                agileDataLog.setReason("未找到相关日志");
                agileDataLog.setProblemType("");
                agileDataLog.setLogSaveSuccess("Y");
                agileDataLogDao.updata(agileDataLog);
            } else {
                //统计未取到日志的次数，达到三十次后标记为未找到日志
                if (COUNT_NO_LOGS.containsKey(syncRequest.getGenerateSerialNo())) {
                    // COUNT_NO_LOGS counts misses per message id in memory: the first miss stores
                    // 1, misses 2 to 30 raise it to 30, and the 31st marks the answer not found
                    // and removes the count.
                    int count = COUNT_NO_LOGS.get(syncRequest.getGenerateSerialNo());
                    // Below 30 the count is only raised and the answer stays open for the next
                    // sync.
                    if (count < 30) {
                        COUNT_NO_LOGS.put(syncRequest.getGenerateSerialNo(), count + 1);
                    } else {
                        AgileDataLog agileDataLog = new AgileDataLog();
                        agileDataLog.setGenerateSerialNo(syncRequest.getGenerateSerialNo());
                        agileDataLog.setReason("未找到相关日志");
                        agileDataLog.setProblemType("");
                        agileDataLog.setLogSaveSuccess("Y");
                        agileDataLogDao.updata(agileDataLog);
                        COUNT_NO_LOGS.remove(syncRequest.getGenerateSerialNo());
                    }
                } else {
                    // First miss for this message id.
                    COUNT_NO_LOGS.put(syncRequest.getGenerateSerialNo(), 1);
                }
            }
            // Every miss returns true, so the caller sees success either way.
            LOGGER.error("未在日志中心找到messageId为{}的日志", syncRequest.getGenerateSerialNo());
            return ResultDto.buildOK().setData(true);
        }
        LOGGER.error("同步日志messageId为{}的日志", syncRequest.getGenerateSerialNo());

        String reason = "";
        String problemType = "";
        List<String> pixId = new ArrayList<>(2);
        // Each distinct trace id containing an underscore is analysed once.
        for (PixBackendResonse pixBackendResonse : pixBackendResonses) {
            if (pixId.contains(pixBackendResonse.getPixId())) {
                continue;
            }
            //如果非pinpointId,跳过不进行处理
            if ( ! pixBackendResonse.getPixId().contains("_")) {
                // Ids without an underscore are skipped.
                continue;
            }
            // pixId remembers analysed ids so repeats are skipped.
            pixId.add(pixBackendResonse.getPixId());
            // Fresh filters per trace: "agiledata" term, the question-answer time window and the
            // trace id.
            HashMap<String, Object> lmcParams =  buildLmcParams(syncRequest, pixBackendResonse);
            // A result of exactly 1000 entries means the page is full.
            List<LmcLog> lmcLogs = lmcService.getdevLogsByParamsNoPression(syncRequest.getTenantId(), locale, "1000", "1", token, lmcParams);
            LOGGER.error("开始分析pinpointId为{}的日志", pixBackendResonse.getPixId());
            // hasReason short-circuits saveLog: with it set only the EE record is filled, with the
            // reason below.
            Boolean hasReason = false;
            String errorReason = null;
            String suggest = null;
            //查询结果达到1000条时，需要单独处理
            if (! CollectionUtils.isEmpty(lmcLogs) && lmcLogs.size() == 1000 ) {
                //按 aiopskit 再查一次，超过50条视为查询方案分页参数过小
                lmcParams.put("message", "aiopskit");
                // A full page with more than 50 entries mentioning aiopskit is read as a query
                // plan page size set too small.
                List<LmcLog> aiopskitLogs = lmcService.getdevLogsByParamsNoPression(syncRequest.getTenantId(), locale, "1000", "1", token, lmcParams);
                // The message filter is replaced, so this second query looks for aiopskit entries
                // of the same trace.
                if (!CollectionUtils.isEmpty(aiopskitLogs) && aiopskitLogs.size() > 50) {
                    hasReason = true;
                    errorReason = "查询方案分页参数设置过小";
                    suggest = "请去查询方案调大分页参数，建议为每页查询10000笔";
                }
            }
            // Entries are grouped into one record per component, each tagged with the message id
            // and trace id.
            List<AgileDataDealLog> agileDataDealLogs = saveLog(syncRequest.getGenerateSerialNo(), pixBackendResonse.getPixId(), lmcLogs, hasReason, errorReason, suggest);
            // Handlers fill each record's analysis; problemType comes from dealLog's precedence
            // rule.
            Map<String, Object> result = handleLog(agileDataDealLogs);
            agileDataDealLogs = (List<AgileDataDealLog>) result.get("agileDataDealLogs");
            problemType = (String) result.get("problemType");
            // Records are inserted per trace; a failed insert is only logged and the loop
            // continues.
            Boolean flag = echoService.batchInsertAgileDataDealLog(agileDataDealLogs);
            // Only a non-empty reason replaces the one kept from earlier traces, while problemType
            // is always the latest trace's value.
            if ( result.get("reason") != null && StringUtils.hasLength((String) result.get("reason"))) {
                reason = (String) result.get("reason");
            }
            if ( ! flag) {
                LOGGER.error("messageId为{},对应链路ID{}插入失败", syncRequest.getGenerateSerialNo(), pixBackendResonse.getPixId());
            } else {
                LOGGER.error("messageId为{}日志分析成功", syncRequest.getGenerateSerialNo());
            }
        }
        // The answer row is marked saved with the reason and problem type collected above.
        AgileDataLog agileDataLog = new AgileDataLog();
        agileDataLog.setGenerateSerialNo(syncRequest.getGenerateSerialNo());
        agileDataLog.setReason(reason);
        agileDataLog.setProblemType(problemType);
        agileDataLog.setLogSaveSuccess("Y");
        agileDataLogDao.updata(agileDataLog);
        return ResultDto.buildOK().setData(true);
    }

    /**
     * Pages stored question rows for the request's filters and allowed tenants, with the total
     * count for the same filters.
     */
    @Override
    public ResultDto<Object> getAdtLog(AdeLogRequest adeLogRequest) {
        // Tenant scope comes from getTenantIdList.
        List<String> tenantList = getTenantIdList(adeLogRequest);
        Map<String, Object> params = AdeLogRequest.buildAdtLogParams(adeLogRequest, tenantList);
        List<AgileDataLog> agileDataLogs = adtService.getLogByParams(params);
        // The count uses the same params as the list.
        int total = adtService.countAdtLogByParams(params);
        DWServiceContext.getContext().setStandardResult(false);
        return ResultDto.buildOK().setData(agileDataLogs).setTotal(total);
    }

    /**
     * Chooses the tenants a log query may cover: the requested tenant, the caller's tenants from
     * IAM, or an empty list for super admin ids.
     */
    private List<String> getTenantIdList(AdeLogRequest adeLogRequest) {
        List<String> tenantList = new ArrayList<>(1);
        // A requested tenant always wins and is the only one returned.
        if (StringUtils.hasLength(adeLogRequest.getTenantId())) {
            tenantList.add(adeLogRequest.getTenantId());
            return tenantList;
        }
        // The superadmin property is a comma-separated list of user ids.
        String[] userIds = DWApplicationPropertiesUtils.getProperty("application", "superadmin").split(",");
        //非超级管理员时按用户所属租户查询
        if ((!StringUtils.hasLength(adeLogRequest.getUserId()) || userIds.length < 1 || !CollectionUtils.arrayToList(userIds).contains(adeLogRequest.getUserId()))
                && !CollectionUtils.arrayToList(userIds).contains(adeLogRequest.getUserId())) {
            // The tenant id was already checked empty above, so this branch leads to the IAM
            // lookup.
            if (StringUtils.hasLength(adeLogRequest.getTenantId())) {
                tenantList.add(adeLogRequest.getTenantId());
            } else {
                String token = (String) DWServiceContext.getContext().getRequestHeader().get("digi-middleware-auth-user");
                // The caller's tenants come from IAM using the middleware auth header.
                tenantList = buildTenantIdList(iamService.queryUserTenants(token));
            }
        }
        // Super admin users reach here with an empty list.
        return tenantList;
    }

    /**
     * Picks the "id" field of each IAM tenant object; a null or empty input gives an empty list.
     */
    private List<String> buildTenantIdList(List<JSONObject> tenantList) {
        if (CollectionUtils.isEmpty(tenantList)) {
            return new ArrayList<>(0);
        }
        List<String> tenantIds = new ArrayList<>(tenantList.size());
        for (JSONObject object : tenantList) {
            tenantIds.add(object.getString("id"));
        }
        return tenantIds;
    }

    /**
     * Returns stored analysis records for one message id, keeping only trace ids that contain "_"
     * and none of ME, EE or atmc, with DCC SQL split into entries and ADT analysis input
     * extracted.
     */
    @Override
    public ResultDto<Object> getDealLog(AdeLogRequest adeLogRequest) {
        String messageId = adeLogRequest.getMessageId();
        Map<String,String> params = new HashMap<>(1);
        params.put("messageId",messageId);
        List<AgileDataDealLogEntity> dealLogs = adtService.getDealLogByParams(params);
        List<AgileDataDealLogEntity> returnDealLogs = new ArrayList<>(7);
        if ( !CollectionUtils.isEmpty(dealLogs)) {
            // Each record may be enriched before being added to the response.
            for (AgileDataDealLogEntity dealLog : dealLogs) {
                // Records whose trace id has no underscore, or contains ME, EE or atmc, are left
                // out.
                if ( ! dealLog.getPinpointId().contains("_") || dealLog.getPinpointId().contains("ME") || dealLog.getPinpointId().contains("EE") || dealLog.getPinpointId().contains("atmc")) {
                    continue;
                }
                // DCC records hold either one string with a JSON array of SQL objects or a list of
                // strings.
                if (LogUtils.MODULE_DCC.equals(dealLog.getComponentId())) {
                    List<Object> sql = dealLog.getScrumbiDealLog();
                    List<String> newSql = new ArrayList<>(4);
                    if ( !CollectionUtils.isEmpty(sql)) {
                        // A single string is split into objects only when it mentions modelName
                        // and has neither logType nor input.
                        if (sql.size() == 1) {
                            String list = (String) sql.get(0);
                            // Strings that fail these checks leave the SQL list empty.
                            if (list.contains("modelName") && !list.contains("logType") && !list.contains("input")) {
                                // Example: "...[{"a":1},{"b":2},{"c":3}]" splits on "},{" into
                                // '{"a":1', '"b":2', '"c":3}'; the loop restores braces.
                                String[] bmdSql = list.split("\\[")[1].split("]")[0].split("},\\{");
                                // The first gets a closing brace, the last an opening brace,
                                // middle pieces both as needed; a single piece is kept as is.
                                for (int i = 0; i < bmdSql.length; i++) {
                                    if (bmdSql.length == 1) {
                                        newSql.add(bmdSql[i]);
                                    } else if (i == 0) {
                                        newSql.add(bmdSql[i] + "}");
                                    } else if (i == bmdSql.length - 1) {
                                        newSql.add("{" + bmdSql[i]);
                                    } else {
                                        String oldSql = bmdSql[i];
                                        if (oldSql.indexOf("{") != 0) {
                                            oldSql = "{" + oldSql;
                                        }
                                        if (oldSql.lastIndexOf("}") != oldSql.length() - 1) {
                                            oldSql = oldSql + "}";
                                        }
                                        newSql.add(oldSql);
                                    }
                                }
                            }
                        } else {
                            // Several strings are taken as they are.
                            for (Object i : sql) {
                                newSql.add((String) i);
                            }
                        }
                        dealLog.setSqlList(newSql);
                    }
                } else if (LogUtils.MODULE_ADT.equals(dealLog.getComponentId())) {
                    // For ADT records the input of the metric analysis step is extracted.
                    List<Object> adtLogs = dealLog.getScrumbiDealLog();
                    if ( !CollectionUtils.isEmpty(adtLogs) && adtLogs.size() == 1) {
                        String adtLogString = (String) adtLogs.get(0);
                        // Only single-string ADT logs naming the metric analysis step are read.
                        if (adtLogString.contains(LogUtils.ADT_METRIC_GET_ANALYSIS)) {
                            // Strings with escaped percent signs have every backslash removed
                            // before parsing.
                            if (adtLogString.contains("\\%")) {
                                adtLogString = adtLogString.replaceAll("\\\\", "");
                            }
                            try {
                                // Only the part before StringUtil.SEPARATOR is parsed as the step
                                // list; a parse failure is logged and the record is returned
                                // without analysis params.
                                List<JSONObject> logs = JsonUtil.getList(adtLogString.split(StringUtil.SEPARATOR)[0], JSONObject.class);
                                for (JSONObject log : logs) {
                                    if (LogUtils.ADT_METRIC_GET_ANALYSIS.equals(log.getString("step"))) {
                                        dealLog.setAnalysisParams(log.getJSONObject("input"));
                                    }
                                }
                            } catch (Exception e) {
                                LOGGER.error("JSON转换异常，错误信息{}", e.getMessage());
                            }
                        }
                    }
                }

                returnDealLogs.add(dealLog);
            }
        }


        DWServiceContext.getContext().setStandardResult(false);
        return ResultDto.buildOK().setData(returnDealLogs);
    }

    /**
     * Exports the stored question rows for the request's filters as a spreadsheet and returns the
     * share URL, or "" when there are no rows.
     */
    @Override
    public ResultDto<?> downloadLog(AdeLogRequest adeLogRequest) {
        String locale = adeLogRequest.getLocale();
        String tenantId = adeLogRequest.getTenantId();
        // Locale and tenant fall back to the locale and routerKey headers.
        if ( ! StringUtils.hasLength(locale)) {
            locale = (String) DWServiceContext.getContext().getRequestHeader().get("locale");
        }
        // The tenant is used for the file request, while getTenantIdList reads the request's own
        // tenant id.
        if ( ! StringUtils.hasLength(tenantId)) {
            tenantId = (String) DWServiceContext.getContext().getRequestHeader().get("routerKey");
        }
        // Same tenant scope and query params as getAdtLog, without paging count.
        List<String> tenantList = getTenantIdList(adeLogRequest);
        Map<String, Object> params = AdeLogRequest.buildAdtLogParams(adeLogRequest, tenantList);
        List<AgileDataLog> agileDataLogs = adtService.getLogByParams(params);
        //加工数据后生成excel，通过文件服务获取下载地址
        alterLogs(agileDataLogs);
        // Rows are numbered from 1 and labelled by alterLogs before export.
        String shareUrl = "";
        if ( !CollectionUtils.isEmpty(agileDataLogs)) {
            Map<String, Object> excelRequest = new HashMap<>(2);
            StringBuilder sb = new StringBuilder();
            sb.append(params.put("startTime", adeLogRequest.getTimeStart())).append(" ~ ").append(params.put("timeEnd", adeLogRequest.getTimeEnd()));
            List<ExcelSheet> excelSheets = new ArrayList<>(1);
            // One sheet titled 问题速查 with the export columns.
            excelSheets.add(ExcelSheet.build("问题速查", agileDataLogHeader, agileDataLogDataKey, agileDataLogs));
            excelRequest.put("fileName", "问句明细_" + sb.toString());
            excelRequest.put("fileData", excelSheets);
            excelRequest.put("tenantId", tenantId);
            // The file service returns the share URL that is handed to the caller.
            shareUrl = fileParsingService.getDmcShareUrl(tenantId, adeLogRequest.getUserToken(), locale, excelRequest);
        }
        DWServiceContext.getContext().setStandardResult(false);
        return ResultDto.buildOK().setData(shareUrl);
    }

    /**
     * Reads an analysis result from the echo service; token, routerKey tenant and locale come from
     * headers.
     */
    @Override
    public ResultDto<Object> queryAnalysisResult(JSONObject jsonObject) {

        DWServiceContext.getContext().setStandardResult(false);
        String token = (String) DWServiceContext.getContext().getRequestHeader().get("digi-middleware-auth-user");
        if(!StringUtils.hasLength(token)){
            return ResultDto.buildError("userToken is empty!");
        }
        String tenantId = (String) DWServiceContext.getContext().getRequestHeader().get("routerKey");
        String locale = (String) DWServiceContext.getContext().getRequestHeader().get("locale");
        // Locale defaults to zh_CN.
        if(StringUtils.isEmpty(locale)){
            locale = "zh_CN";
        }
        // A null or empty body is rejected before the echo call.
        if(jsonObject == null || jsonObject.isEmpty()){
            return ResultDto.buildError("params is empty!");
        }else{

            // A null result is reported as an error.
            AnalysisResultDto analysisResult = echoService.queryAnalysicResult(token,locale,tenantId, jsonObject);
            if(analysisResult == null){
                return ResultDto.buildError("analysis result is empty!");
            } else {
                return ResultDto.buildOK().setData(analysisResult);
            }
        }
    }

    /**
     * Deletes every stored analysis record of the message id and returns the service's answer.
     */
    @Override
    public ResultDto<Object> deleteDealLog(SyncRequest syncRequest) {
        String messageId = syncRequest.getGenerateSerialNo();
        Map<String,String> params = new HashMap<>(1);
        params.put("messageId",messageId);
        return ResultDto.buildOK().setData(adtService.batchDeleteDealLogByParams(params));
    }

    /**
     * 修改信息，添加自动编号，替换成功失败的状态值，修改时间格式
     *
     * @param agileDataLogs
     */
    private void alterLogs(List<AgileDataLog> agileDataLogs) {
        // Numbers rows from 1 in list order, labels success value 1 as 成功 and every other value as
        // 失败, and formats the create time.
        int id = 0;
        for (AgileDataLog log : agileDataLogs) {
            id++;
            log.setId(id);
            if (1 == log.getSuccess()) {
                log.setSuccessString("成功");
            } else {
                log.setSuccessString("失败");
            }
            log.setCreateTimeString(DateTimeUtil.parseDateToString(log.getCreateTime()));
        }
    }

    /**
     * Filters for the ADT lines that record the answer's message id, limited to the
     * question-answer time window.
     */
    private Map<String, Object> buildPinpointParams(SyncRequest request) {
        HashMap<String, Object> lmcParams = new HashMap<>(4);
        lmcParams.put("appId", "athena-adt");
        lmcParams.put("message", "agiledata_adt_"+ request.getGenerateSerialNo());
        lmcParams.put("timeStart", request.getQuestionTime());
        lmcParams.put("timeEnd", request.getAnswerTime());
        return lmcParams;
    }

    /**
     * 按组件整理链路日志
     * @param generateSerialNo
     * @param pixId
     * @param lmcLogs
     * @return
     */
    private List<AgileDataDealLog> saveLog(String generateSerialNo, String pixId, List<LmcLog> lmcLogs, Boolean hasReason, String errorReason, String suggest) {
        // No entries give an empty immutable list, so nothing is inserted for that trace.
        if (CollectionUtils.isEmpty(lmcLogs)) {
            return Collections.emptyList();
        }
        // Records are added in a fixed order (ADT, SCRUMBI, ADE, EE, optional recast, DCD, DCC)
        // that handleLog relies on.
        List<AgileDataDealLog> agileDataDealLogs = new ArrayList<>(10);
        // One record per module, tagged with message id, trace id, module id and description.
        AgileDataDealLog adtLog = AgileDataDealLog.buildAgileDataDealLog(generateSerialNo, pixId, LogUtils.MODULE_ADT, LogUtils.MODULE_ADT_DESC);
        AgileDataDealLog scrumBILog = AgileDataDealLog.buildAgileDataDealLog(generateSerialNo, pixId, LogUtils.MODULE_SCRUMBI, LogUtils.MODULE_SCRUMBI_DESC);
        AgileDataDealLog adeLog = AgileDataDealLog.buildAgileDataDealLog(generateSerialNo, pixId, LogUtils.MODULE_ADE, LogUtils.MODULE_ADE_DESC);
        AgileDataDealLog eeLog = AgileDataDealLog.buildAgileDataDealLog(generateSerialNo, pixId, LogUtils.MODULE_EE, LogUtils.MODULE_EE_DESC);
        AgileDataDealLog recastLog = AgileDataDealLog.buildAgileDataDealLog(generateSerialNo, pixId, LogUtils.MODULE_RECAST, LogUtils.MODULE_RECAST_DESC);
        AgileDataDealLog dcdLog = AgileDataDealLog.buildAgileDataDealLog(generateSerialNo, pixId, LogUtils.MODULE_DCD, LogUtils.MODULE_DCD_DESC);
        AgileDataDealLog dccLog = AgileDataDealLog.buildAgileDataDealLog(generateSerialNo, pixId, LogUtils.MODULE_DCC, LogUtils.MODULE_DCC_DESC);
        // Set when the ADT log shows a recast step, which routes engine entries to the recast path
        // and adds the recast record.
        Boolean hasRecast = false;
        // With a known reason the entries are not read and only the EE record carries it.
        if (! hasReason) {
            for (LmcLog lmcLog : lmcLogs) {
                // ADT entries are matched ignoring case; each module's success moves from "-" to
                // "Y" on its first entry.
                if (LogUtils.MODULE_ADT.equalsIgnoreCase(lmcLog.getAppId())) {
                    if ("-".equals(adtLog.getSuccess())) {
                        adtLog.setSuccess("Y");
                    }
                    // Process-detail lines hold a JSON step log after the marker.
                    if (lmcLog.getMessage().contains("请求过程为")) {
                        // The text after the first marker is parsed as LogUtils.Log.
                        String logString = lmcLog.getMessage().split("_请求过程为_")[1];
                        LogUtils.Log log = JsonUtil.getObject(logString, LogUtils.Log.class);
                        //discard_specificRecast步骤，metric编码为2时不进行处理
                        if (LogUtils.RECAST_NOT_HAVE_STEP.equals(log.getStep())) {
                            // A recast-not-found step on a metric request with code "2" is
                            // ignored; a parse error here is swallowed.
                            try {
                                if (JsonUtil.getObject(log.getInput()) != null && JsonUtil.getObject(log.getInput()).getJSONObject("data") != null) {
                                    JSONObject object = JsonUtil.getObject(log.getInput()).getJSONObject("data");
                                    if (object.getString("method") != null && "metric".equals(object.getString("method"))) {
                                        String code = object.getJSONObject("metric").getString("code");
                                        if ("2".equals(code)) {
                                            continue;
                                        }
                                    }
                                }
                            }catch (Exception e) {
                                //不做处理
                            }
                        }
                        // A discard step ends the whole loop, so entries after it are not assigned
                        // to any record.
                        if (LogUtils.DISCARD_APPLICATION_STEP.equals(log.getStep()) || LogUtils.DISCARD_TARGET_STEP.equals(log.getStep()) || LogUtils.DISCARD_SCENE_STEP.equals(log.getStep())) {
                            break;
                        } else if (LogUtils.SB_LITE_FINAL_STEP.equals(log.getStep()) || LogUtils.SB_STANDARD_FINAL_STEP.equals(log.getStep()) || LogUtils.SB_ANALYSIS_FINAL_STEP.equals(log.getStep()) ||
                                LogUtils.SB_DEBUG_MODE_FINAL_STEP.equals(log.getStep()) || LogUtils.SB_DEBUG_FINAL_STEP.equals(log.getStep()) ||
                                LogUtils.SB_PR_DEBUG_FINAL_STEP.equals(log.getStep()) || LogUtils.SB_METRIC_FINAL_STEP.equals(log.getStep()) || LogUtils.SB_PARAM_FINAL_STEP.equals(log.getStep())) {
                            // Final model steps go to the SCRUMBI record with the step as final
                            // step.
                            buildAgileDataLogs(lmcLog, adtLog, scrumBILog, log.getStep());
                            continue;
                        } else if (LogUtils.RECAST_HAVE_STEP.equals(log.getStep())) {
                            // A recast step marks the recast path and sends the entry to the ADE
                            // record.
                            hasRecast = true;
                            buildAgileDataLogs(lmcLog, adtLog, adeLog, LogUtils.ADE_FINAL_STEP);
                            continue;
                        } else if(LogUtils.ADT_METRIC_GET_ANALYSIS.equals(log.getStep())) {
                            // The metric analysis step stays on the ADT record.
                            buildAgileDataLogs(lmcLog, adtLog, adtLog, LogUtils.ADT_METRIC_GET_ANALYSIS);
                            continue;
                        }
                        // Other steps are kept on the ADT record as raw text and as step params.
                        adtLog.getOriginalLog().add(StringUtil.escapeSql(logString));
                        AgileDataDealLogParams params = new AgileDataDealLogParams();
                        params.setInputParam(JsonUtil.getLogObject(log.getInput(), "inputParam"));
                        params.setOutParam(JsonUtil.getLogObject(log.getResult(), "result"));
                        params.setStep(log.getStep());
                        params.setCode(log.getCode());
                        params.setSuggestion(log.getSuggestion());
                        adtLog.getParams().add(params);

                        // The ADE final step keeps its output on the ADT record and decides its
                        // failure.
                        if (LogUtils.ADE_FINAL_STEP.equals(log.getStep())) {
                            adtLog.getScrumbiDealLog().add(AgileDataDealLog.buildScrumbiDealLog(log));
                            // Failure rules: a suggestion sets reason, suggestion and "N";
                            // otherwise a reason without both brackets sets reason and "N"; either
                            // way findReason becomes true.
                            if (!LogUtils.SUCCESS.equals(log.getCode()) && !LogUtils.WARING.equals(log.getCode())) {
                                String reason = LogUtils.buildReason(log);
                                if (StringUtils.hasLength(log.getSuggestion())) {
                                    adtLog.setReason(StringUtil.escapeSqlNoSubappend(reason));
                                    adtLog.setSuggest(log.getSuggestion());
                                    adtLog.setSuccess("N");
                                } else if (StringUtils.hasLength(reason) && (!reason.contains("[") || !reason.contains("]"))) {
                                    adtLog.setReason(StringUtil.escapeSqlNoSubappend(reason));
                                    adtLog.setSuccess("N");
                                }
                                // findReason true stops buildAgileDataLogs from setting another
                                // reason on this record.
                                adtLog.setFindReason(true);
                            }
                        }
                        // Process-detail lines are done here.
                        continue;
                    }
                    // Lines without step JSON are kept as raw text.
                    adtLog.getOriginalLog().add(StringUtil.escapeSql(lmcLog.getMessage()));
                    continue;
                }
                // Model entries fill the SCRUMBI record with every step as final step.
                if (LogUtils.MODULE_SCRUMBI.equals(lmcLog.getAppId())) {
                    if ("-".equals(scrumBILog.getSuccess())) {
                        scrumBILog.setSuccess("Y");
                    }
                    buildAgileDataLogs(lmcLog, scrumBILog, scrumBILog, "myself");
                    continue;
                }
                if (LogUtils.MODULE_ADE.equals(lmcLog.getAppId())) {
                    if ("-".equals(adeLog.getSuccess())) {
                        adeLog.setSuccess("Y");
                    }
                    // With recast the engine entries feed the EE record at the action final step,
                    // otherwise at the metric final step.
                    if (hasRecast) {
                        if ("-".equals(recastLog.getSuccess())) {
                            recastLog.setSuccess("Y");
                        }
                        buildAgileDataLogs(lmcLog, adeLog, eeLog, LogUtils.EE_Action_FINAL_STEP);
                    } else {
                        // Recast success is only set on the recast path.
                        buildAgileDataLogs(lmcLog, adeLog, eeLog, LogUtils.EE_METRIC_FINAL_STEP);
                    }

                    continue;
                }
                if (LogUtils.MODULE_EE.equals(lmcLog.getAppId())) {
                    if ("-".equals(eeLog.getSuccess())) {
                        eeLog.setSuccess("Y");
                    }
                    buildAgileDataLogs(lmcLog, eeLog, eeLog, null);
                    continue;
                }
                if (LogUtils.MODULE_DCD.equals(lmcLog.getAppId())) {
                    if ("-".equals(dcdLog.getSuccess())) {
                        dcdLog.setSuccess("Y");
                    }
                    buildAgileDataLogs(lmcLog, dcdLog, dcdLog, LogUtils.DCD_FINAL_STEP);
                    continue;
                }
                if (LogUtils.MODULE_DCC.equals(lmcLog.getAppId())) {
                    if ("-".equals(dccLog.getSuccess())) {
                        dccLog.setSuccess("Y");
                    }
                    buildAgileDataLogs(lmcLog, dccLog, dccLog, LogUtils.DCC_FINAL_STEP);
                }
            }
        } else {
            // The known reason is put on the EE record with "N".
            eeLog.setReason(errorReason);
            eeLog.setSuggest(suggest);
            eeLog.setSuccess("N");

        }
        // The recast record is only present when a recast step was seen.
        agileDataDealLogs.add(adtLog);
        agileDataDealLogs.add(scrumBILog);
        agileDataDealLogs.add(adeLog);
        agileDataDealLogs.add(eeLog);
        if (hasRecast) {
            agileDataDealLogs.add(recastLog);
        }
        agileDataDealLogs.add(dcdLog);
        agileDataDealLogs.add(dccLog);


        return agileDataDealLogs;
    }


    /**
     * Adds one entry to a record: step logs go to sourceLog, and when the step is finalStep its
     * output and failure go to paramsLog.
     */
    private void buildAgileDataLogs(LmcLog lmcLog, AgileDataDealLog sourceLog, AgileDataDealLog paramsLog, String finalStep) {
        if (lmcLog.getMessage().contains("请求过程为")) {
            String logString = lmcLog.getMessage().split("_请求过程为_")[1];
            LogUtils.Log log = JsonUtil.getObject(logString, LogUtils.Log.class);
            if (log == null) {
                return;
            }
            // The duplicate check compares the raw step text with stored text.
            if ( ! sourceLog.getOriginalLog().contains(logString)) {
                sourceLog.getOriginalLog().add(StringUtil.escapeSql(logString));
                sourceLog.getParams().add(AgileDataDealLog.buildParams(log));
            }

            // A warning code sets the warning flag but is not a failure.
            if (LogUtils.WARING.equals(log.getCode())) {
                sourceLog.setWaring(true);
            }
            //处理异常信息
            if ( ! sourceLog.getFindReason() && ! LogUtils.SUCCESS.equals(log.getCode()) && ! LogUtils.WARING.equals(log.getCode())) {
                // Same failure rules as saveLog, applied only until a reason is found.
                String reason = LogUtils.buildReason(log);
                if (StringUtils.hasLength(log.getSuggestion())) {
                    sourceLog.setReason(StringUtil.escapeSqlNoSubappend(reason));
                    sourceLog.setSuggest(log.getSuggestion());
                    sourceLog.setSuccess("N");
                } else if (StringUtils.hasLength(reason) && (!reason.contains("[") || !reason.contains("]"))) {
                    sourceLog.setReason(StringUtil.escapeSqlNoSubappend(reason));
                    sourceLog.setSuccess("N");
                }
            }
            //处理最终步骤的内容
            if (finalStep != null && finalStep.equals(log.getStep())) {
                // The EE action final step counts only when its input has sysParam, param and
                // eocMaps.
                if (LogUtils.EE_Action_FINAL_STEP.equals(log.getStep())) {
                    // An action step missing these is left out entirely.
                    if ( ! log.getInput().contains("sysParam") || ! log.getInput().contains("param") || ! log.getInput().contains("eocMaps")) {
                        return;
                    }
                }
                // The final step's output is kept on paramsLog.
                paramsLog.getScrumbiDealLog().add(AgileDataDealLog.buildScrumbiDealLog(log));
                // The EE metric final step never marks failure.
                if ( ! LogUtils.SUCCESS.equals(log.getCode()) && ! LogUtils.WARING.equals(log.getCode()) && ! LogUtils.EE_METRIC_FINAL_STEP.equals(log.getStep())) {
                    String reason = LogUtils.buildReason(log);
                    if (StringUtils.hasLength(log.getSuggestion())) {
                        paramsLog.setReason(StringUtil.escapeSqlNoSubappend(reason));
                        paramsLog.setSuggest(log.getSuggestion());
                        paramsLog.setSuccess("N");
                    } else if (StringUtils.hasLength(reason) && (!reason.contains("[") || !reason.contains("]"))) {
                        paramsLog.setReason(StringUtil.escapeSqlNoSubappend(reason));
                        paramsLog.setSuccess("N");
                    }
                    // Failed final steps stop further reasons on paramsLog.
                    paramsLog.setFindReason(true);
                }
            }
        } else {
            // Plain lines are kept as raw text.
            sourceLog.getOriginalLog().add(StringUtil.escapeSql(lmcLog.getMessage()));
        }
    }


    /**
     * 处理日志
     *
     * @param agileDataDealLogs
     * @return java.util.Map<java.lang.String, java.lang.Object>
     */
    private Map<String, Object> handleLog(List<AgileDataDealLog> agileDataDealLogs) {
        // Runs each module's handler in list order, passes DCD SQL objects to DCC, and returns
        // records, DCD reason and problem type.
        Map<String, Object> results = new HashMap<>(2);
        String reason = "";
        // Problem type starts as "-" and stays so when no handler sets one.
        String problemType = "-";
        List<JSONObject> sqlObject = new ArrayList<>(2);
        // Order matters: DCD comes before DCC in saveLog's list, so sqlObject is filled before DCC
        // reads it.
        for (AgileDataDealLog agileDataDealLog : agileDataDealLogs) {
            if (LogUtils.MODULE_ADT.equals(agileDataDealLog.getComponentId())) {
                agileDataDealLog = adtHandle.handleLog(agileDataDealLog);
            } else if (LogUtils.MODULE_SCRUMBI.equals(agileDataDealLog.getComponentId())) {
                agileDataDealLog = scrumBIHandle.handleLog(agileDataDealLog);
            } else if (LogUtils.MODULE_ADE.equals(agileDataDealLog.getComponentId())) {
                agileDataDealLog = adeHandle.handleLog(agileDataDealLog);
            } else if (LogUtils.MODULE_EE.equals(agileDataDealLog.getComponentId())) {
                agileDataDealLog = eeHandle.handleLog(agileDataDealLog);
            } else if (LogUtils.MODULE_RECAST.equals(agileDataDealLog.getComponentId())) {
                agileDataDealLog = recastHandle.handleLog(agileDataDealLog);
            } else if (LogUtils.MODULE_DCD.equals(agileDataDealLog.getComponentId())) {
                agileDataDealLog = dcdHandle.handleLog(agileDataDealLog);
                // The DCD reason is the one returned; other handlers' reasons stay on their
                // records.
                sqlObject = agileDataDealLog.getSqlObject();
                reason = agileDataDealLog.getFinalReason();
            } else if (LogUtils.MODULE_DCC.equals(agileDataDealLog.getComponentId())) {
                // Empty when no DCD record preceded.
                agileDataDealLog.setSqlObject(sqlObject);
                agileDataDealLog = dccHandle.handleLog(agileDataDealLog);
            }
            // Each record may replace problemType by dealLog's rule.
            problemType = dealLog(agileDataDealLog, problemType);
            // Every record is marked handled.
            agileDataDealLog.setStatus("Y");
        }
        results.put("agileDataDealLogs", agileDataDealLogs);
        results.put("reason", reason);
        results.put("problemType", problemType);
        return results;
    }

    /**
     * Once problemType is ISV配置问题 or 非支持类问题 it sticks; otherwise the record's non-empty type wins.
     * Example: "X", then "ISV配置问题", then "Y" gives ISV配置问题.
     */
    private String dealLog(AgileDataDealLog agileDataDealLog, String problemType) {
        if (StringUtils.hasLength(agileDataDealLog.getProblemType()) && !"ISV配置问题".equalsIgnoreCase(problemType) && !"非支持类问题".equalsIgnoreCase(problemType)) {
            problemType = agileDataDealLog.getProblemType();
        }
        return problemType;
    }

    /**
     * Filters for one trace: "agiledata" term and the question-answer time window.
     */
    private HashMap<String, Object> buildLmcParams(SyncRequest request, PixBackendResonse pixBackendResonse){
        HashMap<String, Object> lmcParams = new HashMap<>(4);
        lmcParams.put("message", "agiledata");
        lmcParams.put("timeStart", request.getQuestionTime());
        lmcParams.put("timeEnd", request.getAnswerTime());
        lmcParams.put("traceId", pixBackendResonse.getPixId());
        return lmcParams;
    }


    /**
     * Returns non-athena-adt entries plus placeholders for route components that logged nothing.
     */
    private List<LmcLog> buildTraceLog(List<LmcLog> allLogs, String traceId, double route){
        if (CollectionUtils.isEmpty(allLogs)) {
            allLogs = new ArrayList<>(8);
        }
        // Collects app ids present in the trace.
        Set<String> appIds = new HashSet<>(8);
        List<LmcLog> removeAdtLogs = new ArrayList<>(allLogs.size());
        Boolean hasExcelChat = false;
        for (LmcLog lmcLog : allLogs) {
            if ( !appIds.contains(lmcLog.getAppId())) {
                appIds.add(lmcLog.getAppId());
            }
            // athena-adt entries are dropped since the caller has them already.
            if ( !"athena-adt".equals(lmcLog.getAppId())) {
                removeAdtLogs.add(lmcLog);
            }
            //excel问数链路中是否有agiledataengine日志
            if ("agiledataengine".equals(lmcLog.getAppId()) && route == 7.0) {
                // For Excel questions, engine entries show the user asked after uploading.
                hasExcelChat = true;
            }
        }
        //按路由选择应有的组件
        Set<String> routeAppIds;
        // Routes 1 to 7 pick their expected component set; any other route, including 3.1 and 8,
        // expects none.
        if (route == 1) {
            routeAppIds = APPIDS_SCENE_ONE;
        } else if (route == 2) {
            routeAppIds = APPIDS_METRIC_OR_ONE_DATASET_TWO;
        } else if (route == 3) {
            routeAppIds = APPIDS_CLOUD_DATASET_THREE;
        } else if (route == 4) {
            routeAppIds = APPIDS_LOCAL_DATASET_FOUR;
        } else if (route == 5) {
            routeAppIds = APPIDS_KANBAN_FIVE;
        } else if (route == 6) {
            routeAppIds = APPIDS_PPT_SIX;
        } else if (route == 7) {
            routeAppIds = APPIDS_EXCEL_SEVEN;
        } else {
            routeAppIds = new HashSet<>(0);
        }

        // Each missing expected app gets one placeholder entry.
        for (String appId : routeAppIds) {
            if ( !appIds.contains(appId)) {
                // Excel uploads without a question get non-error placeholders saying the user did
                // not ask; other gaps are errors.
                if (route == 7 && ! hasExcelChat) {
                    removeAdtLogs.add(new LmcLog(appId, traceId, false, "上传文件时，用户并未提问！", new Date(System.currentTimeMillis()).toString()));
                } else {
                    removeAdtLogs.add(new LmcLog(appId, traceId, true, "可能请求没有到达，暂无数据请检查上级组件", new Date(System.currentTimeMillis()).toString()));
                }
            }
        }
        // The returned list keeps the input order with placeholders appended.
        return removeAdtLogs;
    }



    /**
     * Pairs input lines with output lines of the same app and prefix; an empty input gives a
     * single error placeholder for the queried app.
     */
    private List<LmcLog> buildlogs(List<LmcLog> devLogs, HashMap<String, Object> lmcParams, boolean firstEnter) {
        List<LmcLog> lmcLogs ;
        // Placeholders carry the trace id of lmcParams.
        if (CollectionUtils.isEmpty(devLogs)) {
            lmcLogs = new ArrayList<>(1);
            // Local deployments querying "adt" on first entry get no placeholder.
            if (! firstEnter || ! "local".equals(xxlJobConfig.getDeployCloud()) || ! "adt".equals(lmcParams.get("appId"))) {
                // The configured lmc.appId is reported as agiledataengine.
                if (DWApplicationPropertiesUtils.getProperty("application", "lmc.appId").equals(lmcParams.get("appId"))) {
                    lmcLogs.add(new LmcLog("agiledataengine", (String) lmcParams.get("traceId"), true, "可能请求没有到达，暂无数据请检查上级组件", new Date(System.currentTimeMillis()).toString()));
                } else {
                    lmcLogs.add(new LmcLog((String) lmcParams.get("appId"), (String) lmcParams.get("traceId"), true, "可能请求没有到达，暂无数据请检查上级组件", new Date(System.currentTimeMillis()).toString()));
                }
            }
        } else {
            // Output lines are matched against a copy so removing them leaves devLogs untouched.
            lmcLogs = new ArrayList<>(devLogs.size());
            // The copy is made by a JSON round trip.
            List<LmcLog> newLmcLogs = JsonUtil.getList(JsonUtil.getJsonString(devLogs), LmcLog.class);
            for (LmcLog lmcLog : devLogs) {
                String appId = lmcLog.getAppId();
                // 找到参数日志
                if (lmcLog.getMessage().contains("入参") || lmcLog.getMessage().contains("参数")) {
                    // Only input or parameter lines produce results; output lines are merged in,
                    // and other lines are dropped.
                    String message;
                    if (lmcLog.getMessage().contains("入参")) {
                        message = lmcLog.getMessage().split("入参")[0];
                    } else {
                        message = lmcLog.getMessage().split("参数")[0];
                    }

                    // A brace before the marker means the marker is inside JSON, not a label, and
                    // the line is skipped.
                    if (message.contains("{")) {
                        continue;
                    }
                    // App ids are remapped for display: lmc.appId to agiledataengine on local, and
                    // engine lines mentioning recast or datacenter to those apps.
                    if ("local".equals(xxlJobConfig.getDeployCloud()) && DWApplicationPropertiesUtils.getProperty("application", "lmc.appId").equals(appId)) {
                        lmcLog.setAppId("agiledataengine");
                    }
                    if ("agiledataengine".equals(appId) && message.contains("recast")) {
                        lmcLog.setAppId("recast");
                    }
                    if ("agiledataengine".equals(lmcLog.getAppId()) && message.contains("datacenter")) {
                        lmcLog.setAppId("datacenter");
                    }
                    // Matching uses the original app id, so a line shown as recast still pairs
                    // with an engine output line.
                    Boolean hasReturn = false;
                    // The first output with the same prefix and app is taken: "调用recast入参：..."
                    // pairs with "调用recast出参：...".
                    for (LmcLog newLmcLog : newLmcLogs) {
                        if (newLmcLog.getMessage().contains("出参")) {
                            // 回参 lines are accepted as outputs in the same way.
                            if (message.equals(newLmcLog.getMessage().split("出参")[0]) && appId.equals(newLmcLog.getAppId())) {
                                if ("agiledataengine".equals(appId) && message.contains("recast")) {
                                    newLmcLog.setAppId("recast");
                                }
                                lmcLogs.add(buildReturnParam(lmcLog, newLmcLog));
                                hasReturn = true;
                                //防止同名参数，出来重复日志
                                newLmcLogs.remove(newLmcLog);
                                // The break right after removing the match keeps the for-each
                                // iterator from advancing over the changed list.
                                break;
                            }
                        } else if (newLmcLog.getMessage().contains("回参")) {
                            if (message.equals(newLmcLog.getMessage().split("回参")[0]) && appId.equals(newLmcLog.getAppId())) {
                                lmcLogs.add(buildReturnParam(lmcLog, newLmcLog));
                                hasReturn = true;
                                //防止同名参数，出来重复日志
                                newLmcLogs.remove(newLmcLog);
                                break;
                            }
                        }
                    }
                    // Unpaired question inputs of athena-adt are marked as answered asynchronously
                    // by MQ; other unpaired inputs are errors.
                    if ( ! hasReturn) {
                        // The note points to the engine component for the answer.
                        if (("athena-adt".equals(lmcLog.getAppId()) && lmcLog.getMessage().contains("问句入参"))) {
                            lmcLog.setLog("异步请求，通过MQ传输回参，可去agiledataengine组件查看回参");
                            lmcLogs.add(lmcLog);
                        } else {
                            lmcLog.setLog("未找到匹配的回参");
                            lmcLog.setError(true);
                            lmcLogs.add(lmcLog);
                        }
                    }
                }
            }
        }
        return lmcLogs;
    }


    /**
     * Merges an output line into its input entry: log text, end time, error details, cost and, for
     * model lines, token usage.
     */
    private LmcLog buildReturnParam(LmcLog lmcLog, LmcLog newLmcLog) {
        lmcLog.setLog(newLmcLog.getMessage());
        // modifyDate takes the output's createDate, so the entry spans from call to return.
        lmcLog.setModifyDate(newLmcLog.getCreateDate());
        // Text after 问题位置 becomes the error message and marks the entry failed.
        if (newLmcLog.getMessage().contains("问题位置")) {
            lmcLog.setErrorMessage("问题位置" + newLmcLog.getMessage().split("问题位置")[1]);
            lmcLog.setError(true);
        }

        //数据中台回参不含SQL语句时，提示暂未接入日志中心
        if ("datacenter".equals(lmcLog.getAppId()) && !newLmcLog.getMessage().contains("SELECT")) {
            // A datacenter output without SELECT is marked failed with a note.
            lmcLog.setErrorMessage("因数据中台暂未规划接入日志中心和pinpoint，可联系数据中台对接人进行处理");
            lmcLog.setError(true);
        }

        // Cost formats: "耗时：120ms" gives "120ms", "回参耗时35毫秒" gives "35ms", "出参耗时为：90ms,..." gives
        // "90ms".
        if (newLmcLog.getMessage().contains("耗时")) {
            if (newLmcLog.getMessage().contains("耗时：")) {
                lmcLog.setCost(newLmcLog.getMessage().split("耗时：")[1]);
            } else if (newLmcLog.getMessage().contains("耗时:")) {
                lmcLog.setCost(newLmcLog.getMessage().split("耗时:")[1]);
            } else if (newLmcLog.getMessage().contains("回参耗时")) {
                // Milliseconds are converted to the ms suffix.
                lmcLog.setCost(newLmcLog.getMessage().split("回参耗时")[1].split("毫秒")[0] + "ms");
            } else if (newLmcLog.getMessage().contains("出参耗时为：")) {
                //scrumbi
                lmcLog.setCost(newLmcLog.getMessage().split("出参耗时为：")[1].split(",")[0]);
            }
        }

        //如果是scrumbi组件。gpt问句设置下组件名称
        if ("scrumbi".equals(lmcLog.getAppId())) {
            // Model lines are relabelled gpt and read usage and model from the JSON after "出参:".
            lmcLog.setAppId("gpt");
            lmcLog.setAppName("gpt");
            // Usage is read only when all three token names appear.
            if (newLmcLog.getMessage().contains("prompt_tokens") && newLmcLog.getMessage().contains("completion_tokens") && newLmcLog.getMessage().contains("total_tokens")) {
                if (newLmcLog.getMessage().split("出参:").length > 1) {
                    JSONObject response = JsonUtil.getObject(newLmcLog.getMessage().split("出参:")[1]);
                    JSONObject usage = response.getJSONObject("usage");
                    if (usage != null) {
                        lmcLog.setInputTokens(usage.getIntValue("prompt_tokens"));
                        lmcLog.setOutputTokens(usage.getIntValue("completion_tokens"));
                        lmcLog.setTotalTokens(usage.getIntValue("total_tokens"));
                    }
                    lmcLog.setUseModel(response.getString("model"));
                }
            }
        }
        return lmcLog;
    }

    /**
     * 鉴权接口获取语言
     *
     * @param request
     * @param <T>
     * @return
     */
    private <T extends AdeBaseRequest> String getLocale(T request) {
        // Returns the request's locale, or IAM's language for the tenant when empty, and stores it
        // on the request.
        String locale = request.getLocale();
        if (!StringUtils.hasLength(locale)) {
            // IAM receives the empty locale as its third argument.
            locale = iamService.getLanguageByTenantId(request.getUserToken(), request.getTenantId(), request.getLocale());
            request.setLocale(locale);
        }
        return locale;
    }


    /**
     * Logs in as the super user and returns its IAM token.
     */
    private String getSuperToken() {
        UserDO userDO = iamService.login(UserDO.buildSuperUser());
        // A failed login gives "", which is passed on as the token.
        if (userDO == null) {
            return "";
        }
        return userDO.getIamToken();
    }

}
