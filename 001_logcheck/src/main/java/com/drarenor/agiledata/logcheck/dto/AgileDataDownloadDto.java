/*
 * Serializable data holder for one downloadable log record: the user's question, trace and app
 * identifiers, message and processed log text, timestamps kept as strings, question type, and the
 * token counts for one step. Lombok generates the accessors, equals/hashCode/toString and both
 * constructors.
 */
package com.drarenor.agiledata.logcheck.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serial;
import java.io.Serializable;

/**
 * The all-arguments constructor takes its parameters in field declaration order, so reordering or
 * inserting fields changes what every positional call binds.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AgileDataDownloadDto implements Serializable {
    /**
     * Deserializing stored or sent instances depends on this fixed ID staying unchanged.
     */
    @Serial
    private static final long serialVersionUID = -8475230966552638210L;
    /**
     * 使用者输入的问题
     */
    private String question;
    /**
     * 日志ID
     */
    private String traceId;
    /**
     * Gpt回传的时间
     */
    private String gptTime;
    /**
     * 使用者
     */
    private String userName;
    /**
     * 组织/租户
     */
    private String tenantName;
    /**
     * 应用ID
     */
    private String appId;
    /**
     * message详情
     */
    private String message;
    /**
     * 经过处理的日志详情
     */
    private String log;
    /**
     * 日志建立时间
     */
    private String createDate;
    /**
     * 日志修改时间
     */
    private String modifyDate;
    /**
     * message原始数据
     */
    private String error;
    /**
     * 问题类型
     */
    private String questionType;
    /**
     * token消耗环节
     */
    private String stepName;
    /**
     * 输入消耗的token数
     */
    private Integer inputToken;
    /**
     * 输出消耗的token数
     */
    private Integer outputToken;
    /**
     * 总共消耗的token数
     */
    private Integer totalToken;
}
