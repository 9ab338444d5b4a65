/*
 * Acts as the Spring bean "eeHandle" and fills the BaseHandle log-handling step by passing each
 * parsed log record to AgileDataDealLog.dealErrorLog and returning its result.
 */
package com.drarenor.agiledata.logcheck.service.impl;

import com.drarenor.agiledata.logcheck.model.AgileDataDealLog;
import com.drarenor.agiledata.logcheck.service.BaseHandle;

import org.springframework.stereotype.Service;

/**
 * 日志处理类
 */
@Service("eeHandle")
public class EEHandle extends BaseHandle {

    /**
     * 日志处理函数
     *
     * @param agileDataDealLog 解析到的日志信息
     */
    @Override
    protected AgileDataDealLog handleLog(AgileDataDealLog agileDataDealLog) {
        return AgileDataDealLog.dealErrorLog(agileDataDealLog);
    }
}
