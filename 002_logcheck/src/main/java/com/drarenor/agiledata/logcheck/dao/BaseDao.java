package com.drarenor.agiledata.logcheck.dao;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * SQL over the JdbcTemplate. Each row is mapped through fastjson, so snake_case columns meet
 * camelCase fields and JSONField names.
 */
public class BaseDao {

    /** the tenant marker that ends each statement. */
    private static final String TENANT_MARKER = " -${tenantsid}";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    protected <T> List<T> select(Class<T> type, String sql, Object... args) {
        List<T> rows = new ArrayList<>();
        for (Map<String, Object> row : jdbcTemplate.queryForList(plain(sql), args)) {
            rows.add(JSON.parseObject(JSON.toJSONString(row)).toJavaObject(type));
        }
        return rows;
    }

    protected int insert(String sql, Object... args) {
        return jdbcTemplate.update(plain(sql), args);
    }

    protected int update(String sql, Object... args) {
        return jdbcTemplate.update(plain(sql), args);
    }

    private static String plain(String sql) {
        return sql.replace(TENANT_MARKER, "");
    }
}
