package com.drarenor.app.service;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the host platform (not the real platform): only what the log-check module calls.
 */
public class DWServiceContext {

    private static final ThreadLocal<DWServiceContext> CURRENT = ThreadLocal.withInitial(DWServiceContext::new);

    private final Map<String, Object> requestHeader = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private boolean standardResult = true;

    /**
     * The current request's context.
     */
    public static DWServiceContext getContext() {
        return CURRENT.get();
    }

    /**
     * Starts a fresh context for a new request on this thread.
     */
    public static DWServiceContext newContext() {
        CURRENT.set(new DWServiceContext());
        return CURRENT.get();
    }

    /**
     * The request's headers, names matched without regard to case.
     */
    public Map<String, Object> getRequestHeader() {
        return requestHeader;
    }

    public boolean isStandardResult() {
        return standardResult;
    }

    public void setStandardResult(boolean standardResult) {
        this.standardResult = standardResult;
    }
}
