/*
 * Carries one API request: tenant, user and action identity, the free-form param, recast and
 * eocMap maps, the question and its locale. It also holds action processing data (data rows, the
 * Scene, and PullingParam lists keyed by name) and the isolated-execution settings. The three maps
 * start empty and mock starts false. Those defaults last only on the no-args path, because the
 * all-args constructor overwrites every field with the values it is given, including null.
 */
package com.drarenor.agiledata.logcheck.model;

import com.drarenor.agiledata.logcheck.pojo.Scene;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * AdeBaseRequest.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdeBaseRequest implements Serializable {

    /**
     * Fixed serialization id, so serialized requests stay readable while the field layout is
     * unchanged.
     */
    private static final long serialVersionUID = 7730693568513998420L;
    //==========================api request base input=====================

    /** tenantId. */
    private String tenantId;


    /** param. */
    private Map<String, Object> param = new HashMap<>(2);

    /** recast. */
    private Map<String, Object> recast = new HashMap<>(2);

    /** userToken. */
    private String userToken;

    /** userId. */
    private String userId;

    /** actionId. */
    private String actionId;

    /** eocMap. */
    private Map<String, Object> eocMap = new HashMap<>(2);

    /** requestor. */
    private String requestor;

    /** requestTime. */
    private String requestTime;

    /** question. */
    private String question;

    /** locale. */
    private String locale;

    //------------- action process data --------------------

    /** data. */
    private List<Object> data;

    /** scene. */
    private Scene scene;


    /** actionParamDefine. */
    private Map<String, List<PullingParam>> actionParamDefine;

    // -----------------------隔离执行 ----------------


    /** mock. */
    private Boolean mock = false;

    /** sceneCode. */
    private String sceneCode;

}
