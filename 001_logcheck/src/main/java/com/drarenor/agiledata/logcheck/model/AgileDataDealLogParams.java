/*
 * Carries one module step's unwrapped input and output JSON with its step, code and suggestion, as
 * filled by AgileDataDealLog.buildParams.
 */
package com.drarenor.agiledata.logcheck.model;

import com.alibaba.fastjson.JSONObject;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 模块日志参数
 *
 */
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class AgileDataDealLogParams implements Serializable {

    private static final long serialVersionUID = 3453898390283530207L;

    private JSONObject inputParam;

    private JSONObject outParam;

    private String step;

    /**
     * dealErrorLog uses the text before the first dot as the category letter.
     */
    private String code;

    private String suggestion;
}
