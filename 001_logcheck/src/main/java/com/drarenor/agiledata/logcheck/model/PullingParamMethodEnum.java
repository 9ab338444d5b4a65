/*
 * Ties each constant to a method-name string, read back through getMethod.
 */
package com.drarenor.agiledata.logcheck.model;

public enum PullingParamMethodEnum {
    MONTH_FIRST_DAY("firstDateOfMonth"),
    MONTH_LAST_DAY("lastDateOfMonth"),
    ;
    private String method;

    PullingParamMethodEnum(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
