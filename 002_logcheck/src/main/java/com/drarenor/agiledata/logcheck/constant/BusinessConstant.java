package com.drarenor.agiledata.logcheck.constant;

/**
 * Business constants.
 */
public final class BusinessConstant {

    /** key of the queried data in the DCP answer. */
    public static final String DETAIL = "detail";

    private BusinessConstant() {
    }
}
