/*
 * Holds one log-processing record as a mutable bean. The input fields carry fastjson names in
 * snake_case, such as generate_serial_no, so JSON with those keys binds to them. The middle-result
 * fields have no annotation and keep their Java names. Lombok generates accessors,
 * equals/hashCode, toString and both constructors, and the chained setters return the same
 * instance, so one expression can fill several values.
 */
package com.drarenor.agiledata.logcheck.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * anything about process the interim and results.
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
public class AgileDataDealLogEntity implements Serializable {

    /**
     * Fixed Java serialization id; changing it stops earlier serialized records from being read
     * back.
     */
    private static final long serialVersionUID = 3453898390283530207L;
    //============================input===========================

    /** parameter serialNo. */
    @JSONField(name = "generate_serial_no")
    private String generateSerialNo;

    /** pinpoint_id . */
    @JSONField(name = "pinpoint_id")
    private String pinpointId;

    /** component_id. */
    @JSONField(name = "component_id")
    private String componentId;

    /** component_name. */
    @JSONField(name = "component_name")
    private String componentName;

    /** originalLog. */
    @JSONField(name = "original_log")
    private Object originalLog;

    /** scrumbiDealLog. */
    @JSONField(name = "scrumbi_deal_log")
    private List<Object> scrumbiDealLog;

    //===============================middle result ===============================

    /** params. */
    private String params;

    /** suggest. */
    private String suggest;

    /** reason. */
    private String reason;

    /** success. */
    private String success;

    /** status. */
    private String status;

    /** if find reason. */
    private Boolean findReason;

    /** sqlList. */
    private List<String> sqlList;

    /** analysisParams. */
    private Object analysisParams;


}
