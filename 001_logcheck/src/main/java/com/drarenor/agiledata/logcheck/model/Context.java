/*
 * Builds the working context for one data request from an AdeRequest. processingRequest copies
 * request fields into a new BizParams and Monitor, derives a time interval from the scene's recast
 * filter, adds a single PullData entry, and then calls buildSysParam to fill system parameters for
 * each comma-separated action id. buildSysParam takes parameter values from the request's action
 * parameter definitions, or from buildDefaultSysParam when an action has none. buildParam is a
 * separate step that merges a current recast (filter, sort and limit blocks) into default recast
 * blocks, guided by an action's input and output names, and returns the resulting "param",
 * "recast" and "dataDescription" entries.
 */
package com.drarenor.agiledata.logcheck.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.agiledata.logcheck.constant.RecastConstant;
import com.drarenor.agiledata.logcheck.pojo.BizParams;
import com.drarenor.agiledata.logcheck.pojo.Monitor;
import com.drarenor.agiledata.logcheck.pojo.PullData;
import com.drarenor.agiledata.logcheck.pojo.Scene;
import com.drarenor.agiledata.logcheck.pojo.SceneDefine;
import com.drarenor.agiledata.logcheck.pojo.SysParams;
import com.drarenor.agiledata.logcheck.util.CollectionUtil;
import com.drarenor.agiledata.logcheck.util.JsonUtil;
import com.drarenor.agiledata.logcheck.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Context implements Serializable {

    private static final long serialVersionUID = -1219247079381816172L;

    /**
     * 三词五问
     */
    private Scene scene;

    /**
     * 业务相关参数
     */
    private BizParams bizParams;

    /**
     * 固定取数业务的动作参数
     */
    private Map<String,Object> sysParam;

    /**
     * 固定取数业务的标识参数
     */
    private SysParams sysParams;

    /**
     * 数据拉取集合
     */
    private List<PullData> pullData = new ArrayList<PullData>(1);

    /**
     * 具体意图
     */
    private String code;

    /**
     * 请求
     */
    public static Context processingRequest(AdeRequest data, String requestType, ReportScene reportScene){
        Context context = new Context();
        context.setScene(data.getScene());
        Monitor monitor=new Monitor();
        // The rule id and time are copied into the Monitor only for "snapshot" requests, matched
        // without regard to case; other request types still get an empty Monitor attached.
        if("snapshot".equalsIgnoreCase(requestType)){
            monitor.setMonitorRuleId(data.getRuleId());
            monitor.setMonitorTime(data.getRequestTime());
        }
        BizParams bizParams = new BizParams();
        bizParams.setRequestPerson(data.getRequestor());
        bizParams.setRequestTime(data.getRequestTime());
        bizParams.setQuestion(data.getQuestion());
        bizParams.setTenantId(data.getTenantId());
        bizParams.setUserToken(data.getUserToken());
        bizParams.setUserId(data.getUserId());
        bizParams.setRuleId(data.getRuleId());
        bizParams.setLocale(data.getLocale());
        bizParams.setRequestType(requestType);
        bizParams.setMonitor(monitor);
        bizParams.setSnapshotTime("");
        bizParams.setEocMap(data.getEocMap());
        bizParams.setParam(data.getParam());
        bizParams.setRecast(data.getRecast());
        // A null or empty dimension list becomes Collections.emptyList(), so readers never see
        // null, but that list is immutable and cannot be added to later.
        bizParams.setDimension(CollectionUtils.isEmpty(data.getDimension())?Collections.emptyList():data.getDimension());
        fillDimesionInterval(bizParams, data);
        // A SceneDefine carrying the scene title is attached only for "instant" requests; for
        // other types the field is left as BizParams' default.
        if ("instant".equalsIgnoreCase(requestType)) {
            SceneDefine sceneDefine=new SceneDefine();
            sceneDefine.setSceneTitle(data.getSceneTitle());
            bizParams.setSceneDefine(sceneDefine);
        }
        bizParams.setBackRecast(JsonUtil.deepCopyMaps(data.getRecast()));
        bizParams.setQuerySchema(data.getQuerySchema());
        context.setBizParams(bizParams);

        PullData pullData = new PullData();
        // 没有ActionId  传空
        pullData.setActionId(data.getActionId()==null?"":data.getActionId());
        pullData.setSceneCode(data.getSceneCode());

        // pullData is created with capacity 1 and this adds its only entry for a freshly built
        // context.
        context.getPullData().add(pullData);

        // Runs last, on a context whose sysParam is still null, so buildSysParam starts a new map;
        // reportScene must be non-null whenever the request has an action id.
        buildSysParam(context, data, reportScene);

        return context;
    }

    /**
     * Finds the first block named "filter" in the recast list stored under the request's scene
     * code and reads condition.items from it. It keeps items whose left_value_type is in
     * RecastConstant.TIME_TYPE_LIST, sorts their "right" values as strings, and joins the first
     * two with "#". For example, rights "B" and "A" give "A#B", stored as
     * {"data":[{"filed":left,"interval":"A#B"}]}. Any exception, such as a null recast or an
     * unexpected type, is printed and leaves dimensionInterval unset.
     */
    private static void fillDimesionInterval(BizParams bizParams, AdeRequest data) {
        try {
            // When no filter block exists, orElse yields an empty map whose "condition" is null,
            // so the Optional ends empty and nothing is set.
            Optional.ofNullable(data.getRecast().get(data.getSceneCode())).map(e -> ((List<Map<String, Object>>) e).stream().filter(one -> "filter".equals(one.get("name"))).findFirst().orElse(new HashMap<>(2)))
                    .map(block -> block.get("condition")).map(condition -> ((List<Map<String, String>> )((Map<String, Object>)condition).get("items")))
                    .ifPresent(items -> {
                        List<Map<String, String>> timeItems = items.stream()
                                .filter(item -> RecastConstant.TIME_TYPE_LIST.contains(item.get("left_value_type"))).collect(Collectors.toList());
                        String intervalTime = timeItems.stream()
                                .sorted(Comparator.comparing(item -> item.get("right"))).map(item -> item.get("right")).limit(2).collect(Collectors.joining("#"));
                        // With no time items the joined string is empty, and this early return
                        // keeps get(0) below from reading an empty list.
                        if (StringUtils.isEmpty(intervalTime)) return;
                        // The field name comes from the first time item in its original order, not
                        // from the sorted order used to build the interval.
                        String filedName = timeItems.get(0).get("left");
                        HashMap<String, String> dataValueMap = new HashMap<>();
                        dataValueMap.put("filed", filedName);
                        dataValueMap.put("interval",intervalTime);
                        HashMap<String, Object> filedValue = new HashMap<>();
                        filedValue.put("data",Arrays.asList(dataValueMap));
                        bizParams.setDimensionInterval(filedValue);
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * Produces one map per action id, keyed by that id, inside context.sysParam. Each map holds
     * the report scene's dataSource when it has one, plus either the defined pulling parameters
     * for that action or the defaults from buildDefaultSysParam.
     */
    public static void buildSysParam(Context context, AdeRequest data, ReportScene reportScene) {
        // 动作参数定义
        Map<String, List<PullingParam>> pullingActionParams = data.getActionParamDefine();
        Map<String, Object> sysParam = context.getSysParam();
        // A non-empty sysParam already on the context is reused, so a second call adds or replaces
        // action entries instead of discarding earlier ones.
        if(CollectionUtils.isEmpty(sysParam)){
            sysParam = new HashMap<>(3);
        }

        if(data.getActionId() != null){
            // Ids are split on commas without trimming: "a,b" yields keys "a" and "b", while "a,
            // b" yields "a" and " b".
            String[] actionId =  data.getActionId().split(",");
            for (int i = 0; i < actionId.length; i++) {
                Map<String, Object> actionSysParam = new HashMap<>(3);
                if(StringUtils.hasLength(reportScene.getDataSource())) {
                    actionSysParam.put("dataSource", reportScene.getDataSource());
                }
                // 先验证是否存在这部分参数数据
                if(!CollectionUtils.isEmpty(pullingActionParams) && pullingActionParams.keySet().contains(actionId[i])){
                    // 存在
                    // 循环构建 sysParam 固定取数参数
                    List<PullingParam> paramList = pullingActionParams.get(actionId[i]);
                    for(PullingParam param :paramList){
                        // A literal value takes precedence; rules are consulted only when the
                        // value has no text.
                        if(StringUtils.hasText(param.getValue())){
                            actionSysParam.put(param.getPullingParamName(), param.getValue());
                        }else{
                            // Each rule reads a top-level request field named by src and converts
                            // it to the first or last day of its month. A later rule for the same
                            // parameter overwrites an earlier one, and rules with any other method
                            // add nothing.
                            if(!CollectionUtils.isEmpty(param.getRule())){
                                // 参数来源包含规则 ： 拼写函数获取 参数值
                                for (PullingParamRule r : param.getRule()){
                                    String src = r.getSrc();
                                    // The whole request is serialized to JSON and parsed back into
                                    // a map so that src can be looked up by field name; this is
                                    // repeated for every rule.
                                    Map<String, Object> dataMap = JsonUtil.json2Map(JsonUtil.getJsonString(data));
                                    if (PullingParamMethodEnum.MONTH_FIRST_DAY.getMethod().equals(r.getMethod())){
                                        actionSysParam.put(param.getPullingParamName(),
                                                PullingParamRule.buildFirstDayOfMonth((String) dataMap.get(src)));
                                    }else if (PullingParamMethodEnum.MONTH_LAST_DAY.getMethod().equals(r.getMethod())){
                                        actionSysParam.put(param.getPullingParamName(),
                                                PullingParamRule.buildLastDayOfMonth((String) dataMap.get(src)));
                                    }
                                }

                            }
                        }
                    }
                }else{
                    // 不存在
                    actionSysParam.putAll(buildDefaultSysParam(context, data));
                }
                //最后放入 sysParam
                sysParam.put(actionId[i], actionSysParam);
            }
        }

        // The map is set back on the context because a new one may have been created above.
        context.setSysParam(sysParam);
    }

    /**
     * Returns a map with "param" (input values taken from the current recast), "recast" (the
     * current filter block followed by default blocks patched with the current dimensions, sort
     * type and limits) and "dataDescription" (the filtered columns with their types, plus
     * dimensions). dim must not be null, because it is copied with addAll, and findActionParam is
     * required once the current recast is non-empty.
     */
    public static Map<String, Object> buildParam(Object recast, Map<String, Object> param,
                                                 ActionParams findActionParam, Object defaultRecasts, List<String> dim) {
        // 构建参数
        Map<String, Object> dataDescription = new HashMap<>(2);
        List<Map<String, String>> dataItems = new ArrayList<>(2);
        List<String> dataDimension = new ArrayList<>(2);
        // Dimensions are collected in a separate list starting from dim, so the additions made
        // below do not change dim itself.
        dataDimension.addAll(dim);
        dataDescription.put("dataItems",dataItems);
        dataDescription.put("dimensions",dataDimension);

        Map<String,Object> recastAndPullingParam = new HashMap<>(2);
        // param 当前参数
        if(CollectionUtils.isEmpty(param)){
            // A non-empty param map passed in is reused and has recast values written into it;
            // only an empty one is replaced.
            param = new HashMap<>(2);
        }
        //defaultRecast  默认的反思条件
        List<JSONObject> defaultObjectList = null;
        if(!ObjectUtils.isEmpty(defaultRecasts)){
            defaultObjectList = JsonUtil.getList(JsonUtil.getJsonString(defaultRecasts),JSONObject.class);
        }
        //当前反思条件
        Map<String,Object> recastParam = new HashMap<>(4);
        List<JSONObject> jsonObjectList = JsonUtil.getList(JsonUtil.getJsonString(recast),JSONObject.class);
        // When the current recast yields no blocks, the default recast list is returned unchanged,
        // possibly null, together with param and without a dataDescription entry.
        if(CollectionUtils.isEmpty(jsonObjectList)){
            recastAndPullingParam.put("param",param);
            recastAndPullingParam.put("recast", defaultObjectList);
            return recastAndPullingParam;
        }
        JSONObject filterObject = new JSONObject();
        String sortType = "";
        String start = "";
        String end = "";
        //输入输出参数
        List<String> outPutParam = ActionParams.buildOutputNames(findActionParam.getOutput());
        List<String> inPutParam = ActionParams.buildOutputNames(findActionParam.getInput());
        // Filter blocks record values and column metadata; sort and limit blocks only capture
        // sortType, start and end, which are later written into the matching default blocks
        // instead of being copied into the result.
        for(JSONObject jsonObject:jsonObjectList){
            if("filter".equals(jsonObject.getString("name"))){
                JSONObject condition = jsonObject.getJSONObject("condition");
                if(condition!= null ){
                    JSONArray items = condition.getJSONArray("items");
                    JSONArray newItems = new JSONArray();
                    if(!CollectionUtils.isEmpty(items)){
                        for (int i = 0; i < items.size(); i++) {
                            JSONObject object = (JSONObject) items.get(i);
                            if(!StringUtil.isBlank(object.getString("left")) && object.get("right") != null){
                                // Only items whose left side is one of the action's output names
                                // stay in the rewritten filter; other complete items still feed
                                // recastParam below.
                                if(outPutParam.contains(object.getString("left"))){
                                    newItems.add(object);
                                }

                                // A second item for the same left column combines with the value
                                // stored first. For date or datetime types, gte and gt put the new
                                // bound before the stored one and lte and lt put it after, so lte
                                // "X" followed by gte "W" gives "W#X". Only gte also adds another
                                // dataItem.
                                if(recastParam.keySet().contains(object.getString("left"))){
                                    String value = String.valueOf(recastParam.get(object.getString("left")));

                                    if("date".equals(object.getString("right_value_type")) || "datetime".equals(object.getString("right_value_type"))){
                                        if("gte".equals(object.getString("op"))){
                                            Map<String,String> dataItem = new HashMap<>(2);
                                            dataItem.put("name",object.getString("left"));
                                            dataItem.put("type",object.getString("right_value_type"));
                                            dataItems.add(dataItem);
                                            value = object.get("right") + "#" +value;
                                        }else if("gt".equals(object.getString("op"))){
                                            value = object.get("right") + "#" +value;
                                        }else if("lte".equals(object.getString("op"))){
                                            value = value+"#"+ object.get("right");
                                        }else if("lt".equals(object.getString("op"))){
                                            value = value+"#"+ object.get("right");
                                        }
                                    }

                                    recastParam.put(object.getString("left"),value );
                                }else{
                                    // An item whose right side names a column that is both an
                                    // input and an output is skipped. Every other item registers
                                    // its column and type, counts as a dimension unless its type
                                    // is datetime, and stores its right value.
                                    if (!(inPutParam.contains(object.getString("right")) && outPutParam.contains(object.getString("right")) && "column".equals(object.getString("type")))){
                                        Map<String,String> dataItem = new HashMap<>(2);
                                        dataItem.put("name",object.getString("left"));
                                        dataItem.put("type",object.getString("right_value_type"));
                                        dataItems.add(dataItem);
                                        if(!"datetime".equals(object.getString("right_value_type"))){
                                            dataDimension.add(object.getString("left"));
                                        }
                                        recastParam.put(object.getString("left"),
                                                object.get("right"));
                                    }
                                }
                            }
                        }
                    }
                    // The filter condition now holds only the output-column items kept above.
                    condition.put("items",newItems);
                }
                // When the recast has several filter blocks, the last one processed is the one
                // kept.
                filterObject  = jsonObject;
            }else if("sort".equals(jsonObject.getString("name"))){
                JSONObject condition = jsonObject.getJSONObject("condition");
                if(condition.get("statistics")!= null && !CollectionUtils.isEmpty(condition.getJSONArray("statistics"))){
                    JSONArray statistics = condition.getJSONArray("statistics");
                    for (Object st: statistics){
                        if(!ObjectUtils.isEmpty(st)){
                            JSONObject statistic = (JSONObject) st;
                            if(StringUtils.hasLength(statistic.getString("type"))){
                                // The last non-empty statistic type wins and is later applied to
                                // every statistic in the default sort block.
                                sortType = statistic.getString("type");
                            }
                        }
                    }
                }
            }else if("limit".equals(jsonObject.getString("name"))){
                JSONObject condition = jsonObject.getJSONObject("condition");
                if(condition.get("statistics")!= null && !CollectionUtils.isEmpty(condition.getJSONArray("statistics"))){
                    // Only the first limit statistic is read, and its positions are cast to
                    // String.
                    JSONObject statistic = condition.getJSONArray("statistics").getJSONObject(0);
                    if(!ObjectUtils.isEmpty(statistic.get("startPos"))){
                        start = (String) statistic.get("startPos");
                    }
                    if(!ObjectUtils.isEmpty(statistic.get("endPos"))){
                        end = (String) statistic.get("endPos");
                    }
                }
            }
        }

        if(!CollectionUtils.isEmpty(recastParam)){
            List<BaseParam> inputParam = findActionParam.getInput();
            // Only recast values whose column is a declared input name reach param; for example,
            // recastParam {d:"W#X", s:"1"} with inputs [d] puts only d.
            for(BaseParam baseParam: inputParam){
                if(recastParam.keySet().contains(baseParam.getName())){
                    param.put(baseParam.getName(),recastParam.get(baseParam.getName()));
                }
            }
        }
        // 循环defaultRecast 加上所有输入参数
        List<JSONObject> newJsonObjectList = new ArrayList<>(jsonObjectList.size());
        if (!CollectionUtils.isEmpty(filterObject)){
            newJsonObjectList.add(filterObject);
        }
        if(!CollectionUtils.isEmpty(defaultObjectList)){
            for(JSONObject defaultObject: defaultObjectList){
                // defaultRecast 替换参数
                if("measure".equals(defaultObject.getString("name"))){
                    JSONObject condition = defaultObject.getJSONObject("condition");
                    // With fields ["a"] and dim ["b"], dataDimension becomes ["b","a"] and the
                    // fields become ["a","b"]; empty fields are replaced by dim outright.
                    if(!CollectionUtils.isEmpty(dim)) {
                        JSONArray newDimension = condition.getJSONArray("fields");
                        if(CollectionUtils.isEmpty(newDimension)){
                            condition.put("fields",dim);
                        }else{
                            for (Object o : newDimension){
                                if(o instanceof String){
                                    if(!dataDimension.contains(o)){
                                        dataDimension.add((String) o);
                                    }
                                }
                            }
                            for (String d: dim){
                                if(!newDimension.contains(d)){
                                    newDimension.add(d);
                                }
                            }
                            condition.put("fields",newDimension);
                        }
                    }
                }else if("sort".equals(defaultObject.getString("name"))){
                    // sort 添加sortType升降序
                    if(StringUtils.hasLength(sortType)){
                        JSONObject condition = defaultObject.getJSONObject("condition");
                        if(condition.get("statistics")!= null && !CollectionUtils.isEmpty(condition.getJSONArray("statistics"))){
                            // Empty statistics are dropped while the others get the captured sort
                            // type.
                            JSONArray newStatistics = new JSONArray();
                            for(Object st: condition.getJSONArray("statistics")){
                                if(!ObjectUtils.isEmpty(st)){
                                    JSONObject jsonObject = (JSONObject) st;
                                    jsonObject.put("type",sortType);
                                    newStatistics.add(jsonObject);
                                }
                            }
                            condition.put("statistics",newStatistics);
                        }
                    }
                }else if("limit".equals(defaultObject.getString("name"))){
                    // Limits are patched only when an end position was captured; a start position
                    // alone is not applied.
                    if(StringUtils.hasLength(end)){
                        JSONObject condition = defaultObject.getJSONObject("condition");
                        if(condition.get("statistics")!= null && !CollectionUtils.isEmpty(condition.getJSONArray("statistics"))){
                            JSONObject statisticsobject = condition.getJSONArray("statistics").getJSONObject(0);
                            if(StringUtils.hasLength(start)){
                                statisticsobject.put("startPos",start);
                            }
                            statisticsobject.put("endPos",end);
                        }
                    }
                }else if("filter".equals(defaultObject.getString("name"))){
                    // A default filter without items is omitted from the result.
                    if(defaultObject.getJSONObject("condition") == null || CollectionUtils.isEmpty(defaultObject.getJSONObject("condition").getJSONArray("items"))){
                        continue;
                    }
                    Boolean hasFilter = false;
                    for(JSONObject newObject: newJsonObjectList){
                        if("filter".equals(newObject.getString("name"))){
                            JSONObject condition = newObject.getJSONObject("condition");
                            JSONArray items = condition.getJSONArray("items");
                            // The default filter's entire condition object is appended as one
                            // nested element of the existing filter's items, not merged item by
                            // item.
                            items.add(defaultObject.getJSONObject("condition"));
                            hasFilter = true;
                            break;
                        }
                    }
                    if(hasFilter){
                        continue;
                    }
                    newJsonObjectList.add(defaultObject);
                    continue;
                }

                // Measure, sort and limit blocks, after patching, as well as blocks with any other
                // name, are appended unchanged here.
                newJsonObjectList.add(defaultObject);

            }
        }
        // 放入 recast
        recastAndPullingParam.put("param",param);
        recastAndPullingParam.put("recast",newJsonObjectList);
        recastAndPullingParam.put("dataDescription", dataDescription);
        return recastAndPullingParam;
    }

    /**
     * Reads only the first "who" entry of the scene. When its type is "user" and its value is a
     * list, the first map in that list supplies loginUserName and userId; otherwise the returned
     * map is empty.
     */
    public static Map<String, Object> buildDefaultSysParam(Context context, AdeRequest data) {
        Map<String, Object> sysParam = new HashMap<>(1);
        // 获取默认参数: 请求人
        if ( data.getScene() == null || CollectionUtil.isEmpty(data.getScene().getWho())) {
            return sysParam;
        }
        BaseEntity who = (BaseEntity) data.getScene().getWho().get(0);
        if("user".equals(who.getType()) && who.getValue() instanceof List){
            Map<String,Object> user = ((List<Map<String,Object>>)who.getValue()).get(0);
            sysParam.put("loginUserName",user.get("name"));
            sysParam.put("userId",user.get("id"));
        }
        return sysParam;
    }

}
