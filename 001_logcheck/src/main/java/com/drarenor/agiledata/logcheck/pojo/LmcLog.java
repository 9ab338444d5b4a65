package com.drarenor.agiledata.logcheck.pojo;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A log center entry, and what getLog adds to it.
 */
@Data
@NoArgsConstructor
public class LmcLog implements Serializable {

    private static final long serialVersionUID = 1L;

    //============ as the log center sends it ============
    private String id;

    private String appId;

    private String appName;

    private String traceId;

    private String message;

    private String time;

    private String createDate;

    private String modifyDate;

    //============ added while the logs are read ============
    /** the matching result entry's message. */
    private String log;

    private String errorMessage;

    private String cost;

    private Boolean error = false;

    private String stepName;

    private String useModel;

    private Integer inputTokens;

    private Integer outputTokens;

    private Integer totalTokens;

    /**
     * A placeholder entry for an app that left no log.
     */
    public LmcLog(String appId, String traceId, Boolean error, String message, String time) {
        this.appId = appId;
        this.appName = appId;
        this.traceId = traceId;
        this.error = error;
        this.message = message;
        this.time = time;
    }
}
