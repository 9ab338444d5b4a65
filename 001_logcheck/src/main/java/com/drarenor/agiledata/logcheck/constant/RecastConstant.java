package com.drarenor.agiledata.logcheck.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Recast (restated condition) constants.
 */
public final class RecastConstant {

    /** value types of a time condition. */
    public static final List<String> TIME_TYPE_LIST = Collections.unmodifiableList(Arrays.asList("date", "datetime"));

    private RecastConstant() {
    }
}
