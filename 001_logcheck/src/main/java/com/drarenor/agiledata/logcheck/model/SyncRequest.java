/*
 * Carries the sync request for one message: the caller's token and locale, the question and answer
 * times, the serial number and the tenant.
 */
package com.drarenor.agiledata.logcheck.model;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request to sync the logs of one message.
 */
@Data
@NoArgsConstructor
public class SyncRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String token;

    private String locale;

    private String answerTime;

    private String questionTime;

    private String generateSerialNo;

    private String tenantId;
}
