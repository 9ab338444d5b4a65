/*
 * Loads, for each given message_id, the complex_content and complex_extend of its earliest
 * echo_information row. The in list is built with one placeholder per id.
 */
package com.drarenor.agiledata.logcheck.dao;

import com.drarenor.agiledata.logcheck.model.ExportModel;

import io.seata.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ExportDao extends BaseDao {

    public List<ExportModel> selectLogByMessageId(List<String> messageIds) {
        if(CollectionUtils.isEmpty(messageIds)){
            return new ArrayList<ExportModel>();
        }
        //查询每个message_id最早的一条回显记录的脚本内容和扩展字段
        String sql = "select message_id, complex_content, complex_extend from " +
                "echo_information ei where ei.message_id in (";
        // Keeps only rows whose create_time equals the minimum for their message_id, leaves out
        // message_id 0, and orders the results by that time ascending.
        String endStr = ") AND ei.create_time = " +
                "(SELECT MIN(ei2.create_time) FROM echo_information ei2 WHERE ei2.message_id = ei.message_id) " +
                "AND ei.message_id != 0 " +
                "GROUP BY ei.message_id, ei.create_time ORDER BY ei.create_time ASC -${tenantsid}";
        for (String messageId : messageIds) {
            sql += "?,";
        }
        // Removes the trailing comma, so three ids give in (?,?,?). The list is not empty at this
        // point, so at least one ? remains.
        sql = sql.substring(0, sql.length()-1);
        sql += endStr;
        return select(ExportModel.class, sql, messageIds.toArray());
    }
}
