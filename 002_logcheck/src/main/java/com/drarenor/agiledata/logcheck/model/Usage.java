/*
 * Maps a model answer's snake_case token counts onto camelCase fields through the JSONField names.
 */
package com.drarenor.agiledata.logcheck.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Token usage of one large-model call.
 */
@Data
@NoArgsConstructor
public class Usage implements Serializable {

    private static final long serialVersionUID = 1L;

    @JSONField(name = "prompt_tokens")
    private Integer promptTokens;

    @JSONField(name = "completion_tokens")
    private Integer completionTokens;

    /**
     * Boxed, so a count missing from the answer stays null instead of zero.
     */
    @JSONField(name = "total_tokens")
    private Integer totalTokens;
}
