/*
 * Holds the diagnosis record for one message in one module. buildAgileDataDealLog creates a record
 * with default values. buildScrumbiDealLog and buildParams turn each LogUtils.Log into a JSON
 * entry or an AgileDataDealLogParams. dealErrorLog then scans the collected params to fill reason,
 * suggest and problemType. Callers append to the lists that the factory creates, so a record built
 * with the no-arg constructor starts with null lists. The success flag gates classification: only
 * "N" lets dealErrorLog act.
 */
package com.drarenor.agiledata.logcheck.model;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.drarenor.agiledata.logcheck.util.JsonUtil;
import com.drarenor.agiledata.logcheck.util.LogUtils;
import com.drarenor.agiledata.logcheck.util.StringUtil;

import io.seata.common.util.CollectionUtils;
import io.seata.common.util.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理日志
 *
 */
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class AgileDataDealLog implements Serializable {

    private static final long serialVersionUID = 3453898390283530207L;

    /**
     * 消息流水号
     */
    @JSONField(name = "generate_serial_no")
    private String generateSerialNo;

    /**
     * pinpoint id
     */
    @JSONField(name = "pinpoint_id")
    private String pinpointId;

    /**
     * 模块id
     */
    @JSONField(name = "component_id")
    private String componentId;

    /**
     * 模块名
     */
    @JSONField(name = "component_name")
    private String componentName;

    /**
     * 原始日志
     */
    @JSONField(name = "original_log")
    private List<String> originalLog;

    /**
     * 模块处理日志
     */
    @JSONField(name = "scrumbi_deal_log")
    private List<JSONObject> scrumbiDealLog;

    /**
     * 发出的参数
     */
    private List<AgileDataDealLogParams> params;

    /**
     * 处理建议
     */
    private String suggest;

    /**
     * 问题原因
     */
    private String reason;

    /**
     * 最终问题异常
     */
    private String finalReason;

    /**
     * 处理状态
     */
    private String success;

    /**
     * 截取原因状态
     */
    private String status;

    /**
     * 是否已找到原因
     */
    private Boolean findReason;


    /**
     * 查询语句
     */
    private List<JSONObject> sqlObject;

    /**
     * 警告标识
     */
    private Boolean waring=false;

    /**
     * 问题类型
     */
    private String problemType;


    /**
     * Fills the list fields with empty lists so later appends need no null checks. sqlObject is
     * created only when moduleId equals LogUtils.MODULE_DCD and stays null for every other module.
     * success starts as "-", so dealErrorLog leaves the record untouched until a caller sets it to
     * "N".
     */
    public static AgileDataDealLog buildAgileDataDealLog(String generateSerialNo,String pixId,String moduleId,String moduleName){
        AgileDataDealLog agileDataDealLog = new AgileDataDealLog();
        agileDataDealLog.setGenerateSerialNo(generateSerialNo);
        agileDataDealLog.setPinpointId(pixId);
        agileDataDealLog.setComponentId(moduleId);
        if(LogUtils.MODULE_DCD.equals(moduleId)) {
            agileDataDealLog.setSqlObject(new ArrayList<>(2));
        }
        agileDataDealLog.setComponentName(moduleName);
        agileDataDealLog.setOriginalLog(new ArrayList<>(4));
        agileDataDealLog.setScrumbiDealLog(new ArrayList<>(1));
        agileDataDealLog.setParams(new ArrayList<>(4));
        agileDataDealLog.setReason("");
        agileDataDealLog.setSuggest("");
        agileDataDealLog.setSuccess("-");
        agileDataDealLog.setStatus("N");
        agileDataDealLog.setFindReason(false);
        return agileDataDealLog;
    }


    /**
     * JsonUtil.getLogObject unwraps input and result under the keys "inputParam" and "result", the
     * same keys buildParams uses. Unlike buildParams, this keeps logType and drops code.
     */
    public static JSONObject buildScrumbiDealLog(LogUtils.Log log){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("input", JsonUtil.getLogObject(log.getInput(),"inputParam"));
        jsonObject.put("result",JsonUtil.getLogObject(log.getResult(),"result"));
        jsonObject.put("logType",log.getLogType());
        jsonObject.put("step",log.getStep());
        jsonObject.put("suggestion",log.getSuggestion());
        return jsonObject;
    }

    /**
     * dealErrorLog later splits the code copied here on its first dot to pick a problem category.
     */
    public static AgileDataDealLogParams buildParams(LogUtils.Log log){
        AgileDataDealLogParams params = new AgileDataDealLogParams();
        params.setInputParam(JsonUtil.getLogObject(log.getInput(),"inputParam"));
        params.setOutParam(JsonUtil.getLogObject(log.getResult(),"result"));
        params.setStep(log.getStep());
        params.setCode(log.getCode());
        params.setSuggestion(log.getSuggestion());
        return params;
    }

    /**
     * Picks the message in this order: the "result" key, then the "output" key, then the whole
     * outParam serialized. For example, {"output":"timeout"} yields "timeout", and {"msg":"x"}
     * yields the JSON text {"msg":"x"}. outParam is read without a null check, so it must be set.
     */
    public static String buildReason(AgileDataDealLogParams log){
        String reason = "";
        if(log.getOutParam().containsKey("result")) {
            reason = log.getOutParam().getString("result");
        }else if(log.getOutParam().containsKey("output")) {
            reason = log.getOutParam().getString("output");
        }else {
            reason = log.getOutParam().toJSONString();
        }
        return reason;
    }

    /**
     * Returns at once when success is not "N" (compared ignoring case) or when params is null or
     * empty. Otherwise it walks params in list order and stops at the first one whose code has a
     * dot and a leading segment of U, K or P, ignoring case.
     */
    public static AgileDataDealLog dealErrorLog(AgileDataDealLog agileDataDealLog){
        if(!"N".equalsIgnoreCase(agileDataDealLog.getSuccess()) || CollectionUtils.isEmpty(agileDataDealLog.getParams())) {
            return agileDataDealLog;
        }
        for(AgileDataDealLogParams params : agileDataDealLog.getParams()) {
            // Codes with no dot carry no category and are passed over. A code such as ".5" passes
            // this check, but it splits to an empty first segment and matches none of the letters
            // below.
            if(StringUtils.isEmpty(params.getCode()) || !params.getCode().contains(".")) {
                continue;
            }
            // For "u.1001" the segment before the first dot is "u", which matches U. The reason
            // and the param's own suggestion are copied, and the problem type becomes the ISV
            // configuration category.
            if("U".equalsIgnoreCase(params.getCode().split("\\.")[0])) {
                agileDataDealLog.setReason(StringUtil.escapeSqlNoSubappend(buildReason(params)));
                agileDataDealLog.setSuggest(params.getSuggestion());
                agileDataDealLog.setProblemType("ISV配置问题");
                return agileDataDealLog;
            }

            if("K".equalsIgnoreCase(params.getCode().split("\\.")[0])) {
                agileDataDealLog.setReason(StringUtil.escapeSqlNoSubappend(buildReason(params)));
                agileDataDealLog.setSuggest(params.getSuggestion());
                agileDataDealLog.setProblemType("非支持类问题");
                return agileDataDealLog;
            }

            if("P".equalsIgnoreCase(params.getCode().split("\\.")[0])) {
                agileDataDealLog.setReason(StringUtil.escapeSqlNoSubappend(buildReason(params)));
                // P codes ignore the param's suggestion. They use fixed text asking the user to
                // contact platform support with this record's generateSerialNo.
                agileDataDealLog.setSuggest("请联系平台技术支持人员，并提供消息序列号（"+agileDataDealLog.getGenerateSerialNo()+"）");
                agileDataDealLog.setProblemType("平台问题");
                return agileDataDealLog;
            }
        }
        // Reached when no param carries a U, K or P code; reason, suggest and problemType keep
        // their earlier values.
        return agileDataDealLog;
    }

}
