/*
 * Gathers what one sub-question's log line records: the asking user and tenant, the question, its
 * skill key and type, the trace id and the model time.
 */
package com.drarenor.agiledata.logcheck.model;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What a sub-question's log line tells of it.
 */
@Data
@NoArgsConstructor
public class SubLogParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String userName;

    private String tenantId;

    private String tenantName;

    private String question;

    private String skillKey;

    private String questionType;

    private String traceId;

    private String gptTime;
}
