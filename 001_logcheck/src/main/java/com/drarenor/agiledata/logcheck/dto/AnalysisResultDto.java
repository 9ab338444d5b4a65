/*
 * Serializable holder pairing an app's code and name with three text fields from an analysis
 * result; Lombok generates accessors and both constructors.
 */
package com.drarenor.agiledata.logcheck.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serial;
import java.io.Serializable;

/**
 * Constructor argument order follows field order: appCode, appName, explain4Gpt, nounMatching,
 * valueLogic.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AnalysisResultDto implements Serializable {
    @Serial
    private static final long serialVersionUID = -8937420985749987541L;
    /**
     * AppId
     */
    private String appCode;
    /**
     * App名称
     */
    private String appName;
    /**
     * 资料结构
     */
    private String explain4Gpt;
    /**
     * 存取
     */
    private String nounMatching;
    /**
     * 取数逻辑
     */
    private String valueLogic;
}
