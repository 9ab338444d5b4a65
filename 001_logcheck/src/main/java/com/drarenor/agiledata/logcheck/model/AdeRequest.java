/*
 * Extends the base request with a rule id, a query schema, a scene title and dimensions, and
 * builds itself from an instant request.
 */
package com.drarenor.agiledata.logcheck.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.beans.BeanUtils;

/**
 * The request that the analyzer and Context read.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class AdeRequest extends AdeBaseRequest {

    private static final long serialVersionUID = 1L;

    private String ruleId;

    private Map<String, Object> querySchema = new HashMap<>(2);

    private String sceneTitle;

    private List<String> dimension;

    public static AdeRequest buildAdeRequest(AdeInstantRequest request) {
        AdeRequest adeRequest = new AdeRequest();
        // copyProperties fills only the properties whose names and types match on both sides, so
        // the rest keep their defaults, such as the empty querySchema map.
        BeanUtils.copyProperties(request, adeRequest);
        return adeRequest;
    }
}
