/*
 * Reads and updates rows of the agile_data_log table through the select and update helpers
 * inherited from BaseDao. Each query is built from a parameter map, and each non-null key adds one
 * filter. selectAdtLogByParams and countAdtLogByParams apply the same filters, so a page of rows
 * and its total agree. selectLogByParams writes values directly into the SQL text, while the other
 * methods pass them as bind arguments. All four statements end with the suffix -${tenantsid}.
 */
package com.drarenor.agiledata.logcheck.dao;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.agiledata.logcheck.model.AgileDataLog;

import io.seata.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class AgileDataLogDao extends BaseDao {

    /**
     * 根据参数查找全部异常记录
     *
     * @param params 参数
     * @return 异常日志記錄
     */
    public List<AgileDataLog> selectLogByParams(Map<String, Object> params) {
        // With no parameters, no query is run and an empty list is returned.
        if (CollectionUtils.isEmpty(params)) return new ArrayList<>();
        StringBuilder sql = new StringBuilder(1024);
        // The "1 =1" condition lets every later filter start with "and", whichever filters are
        // present.
        sql.append("select * from agile_data_log where 1 =1 ");
        if (params.get("success") != null) {
            // Values are quoted straight into the SQL text, and select is called with no bind
            // arguments.
            sql.append(" and success = '").append(params.get("success")).append("' ");
        }
        if (params.get("startTime") != null) {
            sql.append(" and create_time > '").append(params.get("startTime")).append("' ");
        }
        // errorAnswer has three cases. If it is absent, rows need error_answer != 'null'. If it is
        // "flag_false", no error_answer condition is added. Any other value must match
        // error_answer exactly.
        if (params.get("errorAnswer") != null) {
            if (!"flag_false".equals(params.get("errorAnswer"))) {
                sql.append(" and error_answer = '").append(params.get("errorAnswer")).append("' ");
            }
        } else {
            sql.append(" and error_answer != 'null' ");
        }
        // This condition is always added. If the key is absent, StringBuilder appends the text
        // null, giving log_save_success = 'null'.
        sql.append(" and log_save_success = '").append(params.get("logSaveSuccess")).append("' ");
        sql.append(" and tenant_id != 'null' ");
        sql.append(" order by create_time asc ");
        // Rows are ordered oldest first by create_time, so the limit takes the earliest matching
        // records.
        sql.append(" limit ").append(params.get("count")).append(" -${tenantsid}");
        return super.select(AgileDataLog.class, sql.toString());
    }

    /**
     * 修改日志
     *
     * @param agileDataLog 日志对象
     * @return true 位更新成功，false为更新失败
     */
    public Boolean updata(AgileDataLog agileDataLog) {
        String sql = "update agile_data_log set reason = ?, log_save_success = ?, problem_type = ?"
                + " where generate_serial_no = ? -${tenantsid}";
        // The four values bind in placeholder order, and the row is chosen by generate_serial_no.
        // True is returned when at least one row changed.
        return super.update(sql, agileDataLog.getReason(), agileDataLog.getLogSaveSuccess(), agileDataLog.getProblemType(), agileDataLog.getGenerateSerialNo()) > 0;
    }


    /**
     * 根据参数查找agidedata日志记录
     *
     * @param params 参数
     * @return agidedata日志記錄
     */
    public List<AgileDataLog> selectAdtLogByParams(Map<String, Object> params) {
        if (CollectionUtils.isEmpty(params)) return new ArrayList<>();
        StringBuilder sql = new StringBuilder(1024);
        // Holds the bind values in exactly the order their ? placeholders are appended; the two
        // must stay in step.
        List<Object> args = new ArrayList<>();
        sql.append("select * from agile_data_log where 1 =1 ");

        if (params.get("messageId") != null) {
            sql.append(" and generate_serial_no = ? ");
            args.add(params.get("messageId"));
        }
        // Only whether parent_id is present matters. If it is absent, only top-level rows match;
        // its value is never used.
        if (params.get("parent_id") == null) {
            sql.append(" and parent_id is NULL ");
        }
        // Only rows with skill_type null or 0 are returned.
        sql.append(" and (skill_type is NULL or skill_type = 0) ");

        if (params.get("success") != null) {
            sql.append(" and success = ? ");
            args.add(params.get("success"));
        }

        if (params.get("problemType") != null) {
            sql.append(" and problem_type = ? ");
            args.add(params.get("problemType"));
        }
        if (params.get("userName") != null) {
            sql.append(" and user_name = ? ");
            args.add(params.get("userName"));
        }
        if (params.get("sourceCode") != null) {
            sql.append(" and source_code = ? ");
            args.add(params.get("sourceCode"));
        }
        if (params.get("message") != null) {
            // concat wraps the bound text in % wildcards, so it matches anywhere in question.
            sql.append(" and question like concat('%', ?, '%') ");
            args.add(params.get("message"));
        }
        if (params.get("messageId") != null) {
            sql.append(" and generate_serial_no = ? ");
            args.add(params.get("messageId"));
        }
        if (params.get("startTime") != null) {
            // timeEnd is used only when startTime is set, and it binds as the upper bound.
            sql.append(" and create_time BETWEEN ? and ? ");
            args.add(params.get("startTime"));
            args.add(params.get("timeEnd"));
        }
        if (params.get("tenantId") != null) {
            // tenantId must be a List<String>. Each entry adds one placeholder with commas between
            // them; for example, ["a","b"] gives "in (?,?)".
            List<String> tenantIds = (List<String>) params.get("tenantId");
            sql.append(" and tenant_id  in (");
            for (int i = 0; i < tenantIds.size(); i++) {
                sql.append("?");
                args.add(tenantIds.get(i));
                if (i != (tenantIds.size() - 1)) sql.append(",");
            }
            sql.append(") ");
        } else {
            sql.append(" and tenant_id != 'null' ");
        }

        sql.append(" order by create_time asc ");
        // Gives "limit start,end". In MySQL the second number is a row count, so limitStart 20 and
        // limitEnd 10 return rows 21 to 30.
        sql.append(" limit ").append(params.get("limitStart")).append(",").append(params.get("limitEnd")).append(" -${tenantsid}");

        return super.select(AgileDataLog.class, sql.toString(), args.toArray());
    }

    /**
     * 查找总数
     */
    public int countAdtLogByParams(Map<String, Object> params) {
        // Returns 0 with no parameters, matching the empty list from selectAdtLogByParams.
        if (CollectionUtils.isEmpty(params)) return 0;

        StringBuilder sql = new StringBuilder(1024);
        List<Object> args = new ArrayList<>();
        // Repeats the filters of selectAdtLogByParams in the same order, so the total describes
        // the same rows as the pages.
        sql.append("select count(*) from agile_data_log where 1 =1 ");

        if (params.get("messageId") != null) {
            sql.append(" and generate_serial_no = ? ");
            args.add(params.get("messageId"));
        }
        if (params.get("parent_id") == null) {
            sql.append(" and parent_id is NULL ");
        }
        sql.append(" and (skill_type is NULL or skill_type = 0) ");

        if (params.get("success") != null) {
            sql.append(" and success = ? ");
            args.add(params.get("success"));
        }

        if (params.get("problemType") != null) {
            sql.append(" and problem_type = ? ");
            args.add(params.get("problemType"));
        }
        if (params.get("userName") != null) {
            sql.append(" and user_name = ? ");
            args.add(params.get("userName"));
        }
        if (params.get("sourceCode") != null) {
            sql.append(" and source_code = ? ");
            args.add(params.get("sourceCode"));
        }
        if (params.get("message") != null) {
            sql.append(" and question like concat('%', ?, '%') ");
            args.add(params.get("message"));
        }
        if (params.get("messageId") != null) {
            sql.append(" and generate_serial_no = ? ");
            args.add(params.get("messageId"));
        }
        if (params.get("startTime") != null) {
            sql.append(" and create_time BETWEEN ? and ? ");
            args.add(params.get("startTime"));
            args.add(params.get("timeEnd"));
        }
        if (params.get("tenantId") != null) {
            List<String> tenantIds = (List<String>) params.get("tenantId");
            sql.append(" and tenant_id  in (");
            for (int i = 0; i < tenantIds.size(); i++) {
                sql.append("?");
                args.add(tenantIds.get(i));
                if (i != (tenantIds.size() - 1)) sql.append(",");
            }
            sql.append(") ");
        } else {
            sql.append(" and tenant_id != 'null' ");
        }

        // Ordering does not change the count; no limit is added, so all matching rows are counted.
        sql.append(" order by create_time asc ");

        sql.append(" -${tenantsid}");

        // The single result row is read as a JSONObject keyed by the column label count(*), and
        // its value is cast to Integer.
        List<Object> total = super.select(Object.class, sql.toString(), args.toArray());

        // An empty result is reported as zero.
        if(CollectionUtils.isEmpty(total)){
            return 0;
        }

        return (Integer)((JSONObject) total.get(0)).get("count(*)");
    }

}
