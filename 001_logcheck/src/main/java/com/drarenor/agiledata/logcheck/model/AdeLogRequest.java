/*
 * Holds the filters and paging values of a log query, and buildAdtLogParams turns them into a
 * parameter map. Each string filter is copied only when non-empty, the tenant list only when
 * non-empty, and paging is always turned into an offset and a row count.
 */
package com.drarenor.agiledata.logcheck.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdeLogRequest implements Serializable {
    private static final long serialVersionUID = -7047805522620644725L;

    private String locale;

    private String tenantId;

    private String userToken;

    private String userId;

    private String userName;

    private String tenantName;

    private String message;

    private String appId;

    private String timeStart;

    private String timeEnd;

    private String messageId;

    private String traceId;

    private String customContent;

    private Boolean es;

    private String success;

    private String problemType;

    private String sourceCode;

    // 分页
    private String pageSize = "100";

    /**
     * Page numbers start at 1, and with the default page size of "100" the first page begins at
     * row 0.
     */
    private String pageNum = "1";

    private String skillKey;

    private Boolean download = false;

    private Double route;

    private String gptType = "workflow";

    /**
     * Reads only the request's getters and the given tenant list, and fills a fresh map on each
     * call, so the request is not changed.
     */
    public static Map<String, Object> buildAdtLogParams(AdeLogRequest adeLogRequest, List<String> tenantIds) {
        Map<String, Object> params = new HashMap<>(8);
        if (StringUtils.hasLength(adeLogRequest.getMessage())) {
            params.put("message", adeLogRequest.getMessage());
        }
        // The map key differs from the field name here, while the end time keeps the key
        // "timeEnd".
        if (StringUtils.hasLength(adeLogRequest.getTimeStart())) {
            params.put("startTime", adeLogRequest.getTimeStart());
        }
        if (StringUtils.hasLength(adeLogRequest.getTimeEnd())) {
            params.put("timeEnd", adeLogRequest.getTimeEnd());
        }
        if (StringUtils.hasLength(adeLogRequest.getUserName())) {
            params.put("userName", adeLogRequest.getUserName());
        }
        if (StringUtils.hasLength(adeLogRequest.getSourceCode())) {
            params.put("sourceCode", adeLogRequest.getSourceCode());
        }
        if (StringUtils.hasLength(adeLogRequest.getSuccess())) {
            params.put("success", adeLogRequest.getSuccess());
        }
        if (StringUtils.hasLength(adeLogRequest.getProblemType())) {
            params.put("problemType", adeLogRequest.getProblemType());
        }
        // The whole list goes under "tenantId", taken from the parameter and not from the
        // request's own tenantId field.
        if (!CollectionUtils.isEmpty(tenantIds)) {
            params.put("tenantId", tenantIds);
        }
        if (StringUtils.hasLength(adeLogRequest.getMessageId())) {
            params.put("messageId", adeLogRequest.getMessageId());
        }
        // Offset is (pageNum - 1) * pageSize, so pageNum "3" and pageSize "100" give 200; a null
        // or non-numeric value throws NumberFormatException.
        params.put("limitStart", (Integer.parseInt(adeLogRequest.getPageNum()) - 1) *
                Integer.parseInt(adeLogRequest.getPageSize()));
        // Despite its name this is the row count, not an end index: for the example above it is
        // 100.
        params.put("limitEnd", Integer.parseInt(adeLogRequest.getPageSize()));
        return params;
    }
}
