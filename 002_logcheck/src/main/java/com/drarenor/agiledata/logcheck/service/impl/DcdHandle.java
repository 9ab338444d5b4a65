/*
 * Collects the SQL used by each model from the log's step params, and adds a hint for one known
 * SQL Server syntax error, before passing the log to dealErrorLog. SQL objects come from
 * DCD_FINAL_STEP params first. Only when none are found are DCD_GET_SQL_STEP params used, taking
 * the model name from the input body and the SQL from the output's modelSql. handleReason then
 * looks for the parentheses error message in the reason text.
 */
package com.drarenor.agiledata.logcheck.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.agiledata.logcheck.model.AgileDataDealLog;
import com.drarenor.agiledata.logcheck.model.AgileDataDealLogParams;
import com.drarenor.agiledata.logcheck.service.BaseHandle;
import com.drarenor.agiledata.logcheck.util.LogUtils;

import io.seata.common.util.CollectionUtils;
import io.seata.common.util.StringUtils;

import org.springframework.stereotype.Service;

@Service("dcdHandle")
public class DcdHandle extends BaseHandle {

    /**
     * Matched as a substring of the query-error part of the reason.
     */
    private static final String MSSQL_PARENTHESES_ERROR = "mssql: 接近 '')'' 之處的語法不正確";

    @Override
    protected AgileDataDealLog handleLog(AgileDataDealLog agileDataDealLog) {

        if(CollectionUtils.isNotEmpty(agileDataDealLog.getParams())){
            for(AgileDataDealLogParams params : agileDataDealLog.getParams()){
                if(LogUtils.DCD_FINAL_STEP.equalsIgnoreCase(params.getStep())){
                    JSONObject sqlObject = new JSONObject(3);
                    // Final-step params are expected to carry modelName, selectSQL and totalSQL in
                    // their input param.
                    JSONObject modelSql = params.getInputParam();
                    sqlObject.put("modelName",modelSql.getString("modelName"));
                    sqlObject.put("selectSQL",modelSql.getString("selectSQL"));
                    sqlObject.put("totalSQL",modelSql.getString("totalSQL"));
                    agileDataDealLog.getSqlObject().add(sqlObject);
                }
            }
            // The fallback runs only when the SQL object list is still empty after the final-step
            // pass.
            if(CollectionUtils.isEmpty(agileDataDealLog.getSqlObject())){
                for(AgileDataDealLogParams params : agileDataDealLog.getParams()){
                    if(LogUtils.DCD_GET_SQL_STEP.equalsIgnoreCase(params.getStep())){
                        JSONObject sqlObject = new JSONObject(3);
                        if(params.getInputParam() != null && params.getInputParam().get("body") != null){
                            String modelName = ((JSONObject)params.getInputParam().get("body")).getString("modelName");
                            String modelTypeId = ((JSONObject)params.getInputParam().get("body")).getString("modelTypeId");
                            // The model name is shown with its type id in parentheses: for
                            // example, name "orders" and type id "7" give "orders(7)", and a
                            // missing field prints as null.
                            sqlObject.put("modelName",modelName + "(" + modelTypeId + ")");
                        }
                        if(params.getOutParam() != null && params.getOutParam().get("modelSql") != null){
                            JSONObject modelSql = (JSONObject)params.getOutParam().get("modelSql");
                            sqlObject.put("selectSQL",modelSql.getString("selectSQL"));
                            sqlObject.put("totalSQL",modelSql.getString("totalSQL"));
                        }
                        // An object is added for every get-SQL step, even when neither input nor
                        // output supplied fields, in which case it is empty.
                        agileDataDealLog.getSqlObject().add(sqlObject);
                    }
                }
            }
        }

        // 处理日志
        if (StringUtils.isNotEmpty(agileDataDealLog.getReason())) {
            handleReason(agileDataDealLog);
        }
        return AgileDataDealLog.dealErrorLog(agileDataDealLog);
    }

    private void handleReason(AgileDataDealLog agileDataDealLog){
        String anyReason = agileDataDealLog.getReason();
        // errorParts[1] is the text between the first "query error:" marker and the next one, if
        // any. For example, "x query error: y" gives " y", trimmed to "y". Without the marker
        // there is only one part and nothing is set.
        String[] errorParts = anyReason.split("query error:");
        if (errorParts.length > 1 && StringUtils.isNotEmpty(errorParts[1])) {
            String queryError = errorParts[1].trim();
            // 检查是否包含错误语法信息
            if (queryError.contains(MSSQL_PARENTHESES_ERROR)) {
                // Only this one message gets a final reason; other errors leave finalReason
                // unchanged.
                agileDataDealLog.setFinalReason("提示：\n1.检查 WHERE 子句中的条件，确保逻辑运算符（如 AND、OR）前后的内容和括号使用无误。\n2.检查SQL语句中的括号，确保所有括号正确配对。");
            }
        }
    }
}
