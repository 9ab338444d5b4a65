/*
 * Pairs a source field name with a method name. Its two helpers turn a date string into the first
 * or last day of that month, passing DateTimeUtil's default date pattern.
 */
package com.drarenor.agiledata.logcheck.model;

import com.drarenor.agiledata.logcheck.util.DateTimeUtil;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A rule that computes a pulling parameter from a request field (src) with a method.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PullingParamRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private String src;

    private String method;

    public static String buildFirstDayOfMonth(String date) {
        return DateTimeUtil.getFirstDayOfMonth(DateTimeUtil.DEFAULT_DATE_PATTERN, date);
    }

    public static String buildLastDayOfMonth(String date) {
        return DateTimeUtil.getLastDayOfMonth(DateTimeUtil.DEFAULT_DATE_PATTERN, date);
    }
}
