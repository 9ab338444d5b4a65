/*
 * Holds a workspace request's parameters as one serializable bean. Lombok generates the accessors,
 * equals, hashCode, toString and both constructors. The BmdMeta list is carried in memory but kept
 * out of JSON output.
 */
package com.drarenor.agiledata.logcheck.pojo;

import com.alibaba.fastjson.annotation.JSONField;
import com.drarenor.agiledata.logcheck.model.BmdMeta;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties("bmdMetaList")
/**
 * 工作空间的参数反序列化
 */
public class BizParams implements Serializable {
    private static final long serialVersionUID = 1061209660661169269L;

    private InputParams inputParams;
    /**
     * The no-argument constructor starts eocMap, recast and backRecast as empty two-entry maps, so
     * callers can put into them at once. The all-arguments constructor or a setter can still set
     * them to null.
     */
    private Map<String, Object> eocMap = new HashMap<>(2);
    private Map<String, Object> param;
    private Map<String, Object> querySchema;
    private Map<String, Object> dataDescription;
    private SceneDefine sceneDefine;
    private Map<String, Object> recast = new HashMap<>(2);
    private List<String> dimension;
    private String templateCode;
    private String target;
    private Map<String, Object> backRecast = new HashMap<>(2);
    private String requestPerson;
    private String requestTime;
    private String question;
    private String tenantId;
    private String userToken;
    private String userId;
    private String ruleId;
    private String locale;
    private String requestType;
    private Monitor monitor;
    private String snapshotTime;
    /**
     * Jackson skips this field both when reading and writing; fastjson only leaves it out when
     * writing.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private List<BmdMeta> bmdMetaList;
    private Map<String, Object> dimensionInterval;
}
