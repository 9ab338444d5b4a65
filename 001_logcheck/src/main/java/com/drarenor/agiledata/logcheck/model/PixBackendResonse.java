package com.drarenor.agiledata.logcheck.model;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A message id and one pinpoint trace that answered it.
 */
@Data
@NoArgsConstructor
public class PixBackendResonse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String messageId;

    private String pixId;

    private String createTime;
}
