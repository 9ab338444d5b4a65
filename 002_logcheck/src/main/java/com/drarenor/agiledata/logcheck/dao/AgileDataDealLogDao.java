/*
 * Writes and reads the deal log rows of table agile_data_deal_log through the insert, select and
 * update helpers of BaseDao. batchInsert writes many logs in one multi-row statement.
 * selectByParams reads the rows for one generate_serial_no in id order, and
 * batchDeleteDealLogByParams removes them; in both, the messageId map key supplies the serial
 * number. Every statement ends with the same -${tenantsid} suffix before it is passed to BaseDao.
 */
package com.drarenor.agiledata.logcheck.dao;

import com.drarenor.agiledata.logcheck.entity.AgileDataDealLogEntity;
import com.drarenor.agiledata.logcheck.model.AgileDataDealLog;
import com.drarenor.agiledata.logcheck.util.JsonUtil;
import com.drarenor.agiledata.logcheck.util.StringUtil;

import io.seata.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class AgileDataDealLogDao extends BaseDao{

    /**
     * Returns false without touching the database for a null or empty list; otherwise returns true
     * when the insert reports at least one affected row.
     */
    public Boolean batchInsert(List<AgileDataDealLog> agileDataDealLogs) {
        if(CollectionUtils.isEmpty(agileDataDealLogs)){
            return false;
        }
            //按每条日志预估4096个字符分配容量
        StringBuilder sql = new StringBuilder(agileDataDealLogs.size() * 4096);
        sql.append("insert into agile_data_deal_log(").append("generate_serial_no,pinpoint_id,component_id,component_name,original_log,scrumbi_deal_log,params,reason,suggest,success,status")
                .append(") values ");
        // Holds seven bound values per row, matching the seven ? placeholders: the first four
        // columns and the last three. The four text columns in between are written into the SQL as
        // quoted literals instead. For two logs the list ends up with 14 values in row order.
        List<Object> args = new ArrayList<>(agileDataDealLogs.size() * 7);
        for (int i = 0; i < agileDataDealLogs.size(); i++) {
            AgileDataDealLog log = agileDataDealLogs.get(i);
            // original_log is the log's entries joined with commas. scrumbi_deal_log and params
            // are written as JSON, with params defaulting to [] when null, and reason defaults to
            // an empty string.
            sql.append("(")
                    .append("?, ?, ?, ?, ")
                    .append("'").append(String.join(",",log.getOriginalLog())).append("', ")
                    .append("'").append(StringUtil.escapeSql(JsonUtil.getJsonString(log.getScrumbiDealLog()))).append("', ")
                    .append("'").append(log.getParams() != null?StringUtil.escapeSql(JsonUtil.getJsonString(log.getParams())):"[]").append("', ")
                    .append("'").append(log.getReason()!=null?StringUtil.escapeSlashSql(log.getReason()):"").append("', ")
                    .append("?, ?, ?")
                    .append(")");
            args.addAll(Arrays.asList(log.getGenerateSerialNo(), log.getPinpointId(), log.getComponentId(), log.getComponentName(), log.getSuggest(), log.getSuccess(), log.getStatus()));
            // Rows are separated by commas, with none after the last, giving (...),(...) for two
            // logs.
            if (i != agileDataDealLogs.size() - 1) {
                sql.append(",");
            }
        }
        sql.append(" -${tenantsid}");
        return insert(sql.toString(), args.toArray()) > 0;
    }

    /**
     * Returns an empty list for a null or empty map. Only the messageId key is read, so a
     * non-empty map without it leaves where 1 = 1 with no filter and every row is selected.
     */
    public List<AgileDataDealLogEntity> selectByParams(Map<String, String> params) {
        if(CollectionUtils.isEmpty(params)){
            return Collections.emptyList();
        }
        StringBuilder sql = new StringBuilder("select generate_serial_no,pinpoint_id,component_id,component_name,scrumbi_deal_log,params,reason,suggest,success from agile_data_deal_log where 1 =1 ");
        List<Object> args = new ArrayList<>();

        if(params.get("messageId")!=null){
            sql.append(" and generate_serial_no = ? ");
            args.add(params.get("messageId"));
        }
        sql.append(" order by id asc ").append(" -${tenantsid}");
        List<AgileDataDealLogEntity> agileDataDealLogs = select(AgileDataDealLogEntity.class, sql.toString(), args.toArray());
        // A null result and an empty result both become an empty list.
        if(!CollectionUtils.isEmpty(agileDataDealLogs)) {
            return agileDataDealLogs;
        }else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns true when there is nothing to delete (no map or no messageId), but false when the
     * delete matches no rows. The single bound value makes in (?) act as an equality test on one
     * serial number.
     */
    public Boolean batchDeleteDealLogByParams(Map<String, String> params) {
        if(CollectionUtils.isEmpty(params) || params.get("messageId")==null){
           return true;
        }
        return update("DELETE from agile_data_deal_log where generate_serial_no in (?) -${tenantsid}", params.get("messageId")) >0 ;
    }
}
