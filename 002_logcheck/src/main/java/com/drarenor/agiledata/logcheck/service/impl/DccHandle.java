/*
 * Fills in the reason and suggestion for warning logs that have no reason yet, swaps in any
 * collected SQL objects, and then passes the log to dealErrorLog. For each param whose code equals
 * LogUtils.WARING, its result is added to the reason and its suggestion to the suggestion text,
 * each followed by ";<br>".
 */
package com.drarenor.agiledata.logcheck.service.impl;

import com.drarenor.agiledata.logcheck.model.AgileDataDealLog;
import com.drarenor.agiledata.logcheck.model.AgileDataDealLogParams;
import com.drarenor.agiledata.logcheck.service.BaseHandle;
import com.drarenor.agiledata.logcheck.util.LogUtils;
import com.drarenor.agiledata.logcheck.util.StringUtil;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service("dccHandle")
public class DccHandle extends BaseHandle{

    @Override
    protected AgileDataDealLog handleLog(AgileDataDealLog agileDataDealLog) {
        if(agileDataDealLog.getWaring() && !StringUtils.hasLength(agileDataDealLog.getReason())){
            StringBuilder reason = new StringBuilder();
            StringBuilder suggest = new StringBuilder();
            for(AgileDataDealLogParams params : agileDataDealLog.getParams()){
                if(LogUtils.WARING.equals(params.getCode())){
                    reason.append(params.getOutParam().getString("result")).append(";<br>");
                    // A suggestion is skipped when its text already occurs anywhere in the built
                    // string, so a repeated suggestion appears only once.
                    if(suggest.indexOf(params.getSuggestion()) < 0){
                        suggest.append(params.getSuggestion()).append(";<br>");
                    }
                }
            }
            // The reason is escaped through escapeSqlNoSubappend before it is stored; the
            // suggestion is stored as built.
            agileDataDealLog.setReason(StringUtil.escapeSqlNoSubappend(reason.toString()));
            agileDataDealLog.setSuggest(suggest.toString());
        }
        if(agileDataDealLog.getSqlObject() != null){
            // the collected SQL objects replace the scrumbi deal log
            agileDataDealLog.getScrumbiDealLog().clear();
            agileDataDealLog.getScrumbiDealLog().addAll(agileDataDealLog.getSqlObject());
        }
        return AgileDataDealLog.dealErrorLog(agileDataDealLog);
    }
}
