/*
 * Carries the fields of an instant query request on top of AdeBaseRequest, and Lombok generates
 * accessors, a no-arg constructor and an all-args constructor for the fields declared here.
 */
package com.drarenor.agiledata.logcheck.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Ade 即时查询请求
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdeInstantRequest extends AdeBaseRequest {
    private static final long serialVersionUID = -7951536593785058234L;
    private String snapshotId;

    private Boolean useDcp;

    private String sqlType;

    private Boolean useSQL;

    /**
     * Starts as an empty map under the no-arg constructor, but the all-args constructor stores
     * whatever map it is given.
     */
    private Map<String,Object> querySchema = new HashMap<>(2);

    private String templateCode;

    private String sceneTitle;

    private String target;

    private List<String> dimension;


}
