/*
 * Base for log handlers, whose subclasses implement handleLog on one deal log.
 */
package com.drarenor.agiledata.logcheck.service;

import com.drarenor.agiledata.logcheck.model.AgileDataDealLog;

public abstract class BaseHandle {
    /** 处理日志 */
    protected abstract Object handleLog(AgileDataDealLog logEntity);
}
