/*
 * Hands each scrumbi log to AgileDataDealLog.dealErrorLog and returns whatever that gives back,
 * with no other processing of its own.
 */
package com.drarenor.agiledata.logcheck.service.impl;

import com.drarenor.agiledata.logcheck.model.AgileDataDealLog;
import com.drarenor.agiledata.logcheck.service.BaseHandle;

import org.springframework.stereotype.Service;

@Service("scrumBIHandle")
public class ScrumBIHandle extends BaseHandle {

    @Override
    protected AgileDataDealLog handleLog(AgileDataDealLog agileDataDealLog) {
        return AgileDataDealLog.dealErrorLog(agileDataDealLog);
    }
}
