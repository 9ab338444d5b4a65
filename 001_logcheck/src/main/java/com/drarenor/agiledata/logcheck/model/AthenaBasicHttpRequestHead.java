/*
 * Holds the header values sent with a call to an outside service. The three-argument constructor
 * sets the tenant, locale and user token and leaves the other fields at their defaults.
 */
package com.drarenor.agiledata.logcheck.model;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * What a call to an outside service sends in its headers.
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor
public class AthenaBasicHttpRequestHead implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tenantId;

    private String locale;

    private String userToken;

    private String routerKey;

    /**
     * Starts as false rather than null, whichever constructor builds the object.
     */
    private Boolean locally = false;

    private String appToken;

    private String clientAgent;

    private String source;

    private String proxyToken;

    public AthenaBasicHttpRequestHead(String tenantId, String locale, String userToken) {
        this.tenantId = tenantId;
        this.locale = locale;
        this.userToken = userToken;
    }
}
