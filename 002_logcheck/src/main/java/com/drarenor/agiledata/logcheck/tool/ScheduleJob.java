/*
 * Runs as a scheduled XXL-Job handler that picks a batch of log records and syncs each one through
 * the log check service. The job parameter sets the filters and locale, and the filters become a
 * query map for the DAO. For each returned log, a tenant token is fetched once per tenant and
 * reused for the rest of the run. A sync request is then built from the log's serial number,
 * tenant and a widened time range.
 */
package com.drarenor.agiledata.logcheck.tool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.agiledata.logcheck.dao.AgileDataLogDao;
import com.drarenor.agiledata.logcheck.dto.ResultDto;
import com.drarenor.agiledata.logcheck.model.AgileDataLog;
import com.drarenor.agiledata.logcheck.model.SyncRequest;
import com.drarenor.agiledata.logcheck.service.impl.LogCheckEntryService;
import com.drarenor.agiledata.logcheck.util.DateTimeUtil;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.context.XxlJobHelper;
import com.xxl.job.core.handler.annotation.XxlJob;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ScheduleJob {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScheduleJob.class);
    /**
     * Locale used when the job parameter gives none or a blank one.
     */
    private static final String LOCALE = "zh_CN";

    @Autowired
    private LogCheckEntryService logCheckEntryService;

    @Autowired
    private AgileDataLogDao agileDataLogDao;

    @Autowired
    private CustomHttpClient customHttpClient;


    @XxlJob(value = "sync_agile_data_log")
    public ReturnT syncAgileDataLog() {
        // The job parameter is a JSON object, or empty for the defaults: success and logSaveSuccess
        // must be JSON strings, or the casts throw.
        JSONObject jobParams = StringUtils.isBlank(XxlJobHelper.getJobParam()) ? new JSONObject() : JSON.parseObject(XxlJobHelper.getJobParam());
        String success = (String) jobParams.get("success");
        String logSaveSuccess = (String) jobParams.get("logSaveSuccess");
        String errorAnswer = jobParams.getString("errorAnswer");
        // A missing, zero or negative count falls back to 10 below, so the query is always limited
        // to a positive number of rows.
        Integer count = jobParams.getInteger("count");
        String locale = jobParams.getString("locale");
        String startTime = jobParams.getString("startTime");
        String filterIds = jobParams.getString("filterIds");
        //语言默认中文
        if (StringUtils.isBlank(locale)){
            locale = LOCALE;
        }

        // 拼接查询条件
        Map<String, Object> params = new HashMap<>(3);
        // errorAnswer and startTime go into the query only when non-blank, so blank values add no
        // filter.
        if (!StringUtils.isBlank(errorAnswer)){
            params.put("errorAnswer", errorAnswer);
        }
        //日志保存成功标识默认为N
        if (StringUtils.isBlank(logSaveSuccess)){
            logSaveSuccess = "N";
        }
        //查询数量默认为10
        if (count == null || count <= 0){
            count = 10;
        }
        if (!StringUtils.isBlank(startTime)){
            params.put("startTime", startTime);
        }
        // success is put in even when it is null, unlike errorAnswer and startTime.
        params.put("success", success);
        params.put("logSaveSuccess", logSaveSuccess);
        params.put("count", count);
        List<AgileDataLog> agileDataLogs;
        try {
            agileDataLogs = agileDataLogDao.selectLogByParams(params);
        } catch (Exception e){
            LOGGER.error("查询日志出错:{}", e.getMessage());
            e.printStackTrace();
            return ReturnT.FAIL;
        }
        // An empty result ends the run as FAIL, just like a query error does, so a batch with
        // nothing to sync is reported as a failure.
        if(CollectionUtils.isEmpty(agileDataLogs)){
            LOGGER.error("查询符合日志内容为空");
            return ReturnT.FAIL;
        }
        //缓存同一租户token，减少多租户登录
        Map<String, String> tenantTokenIds = new HashMap<>(8);
        for (AgileDataLog agileDataLog: agileDataLogs) {
            // filterIds is matched as a plain substring, so a log is skipped whenever its serial
            // number appears anywhere inside that string.
            if(StringUtils.isNotEmpty(filterIds) && filterIds.contains(agileDataLog.getGenerateSerialNo())){
                continue;
            }
            // Logs whose source code is exactly ug_analysis are never synced.
            if (StringUtils.isNotBlank(agileDataLog.getSourceCode()) && agileDataLog.getSourceCode().equals("ug_analysis")){
                continue;
            }
            String tenantId = agileDataLog.getTenantId();
            //调用线上问数获得token, 从缓存中拿， 没有再去调
            String token;
            // The cache is local to this run, so each run fetches tokens again.
            if(CollectionUtils.isNotEmpty(tenantTokenIds.keySet()) && tenantTokenIds.keySet().contains(tenantId)){
                token = tenantTokenIds.get(tenantId);
            } else {
                try {
                    token = customHttpClient.getRealTimeTenantToken(tenantId);
                    // Only a successfully fetched token is cached, so after a failure the next log
                    // of the same tenant tries the fetch again.
                    tenantTokenIds.put(tenantId, token);
                } catch (Exception e) {
                    LOGGER.error("获取默认token失败，租户id：{}", tenantId, e);
                    // This log is skipped; the other logs are still synced.
                    continue;
                }
            }
            try {
                SyncRequest syncRequest = new SyncRequest();
                syncRequest.setToken(token);
                syncRequest.setLocale(locale);
                // The range runs from one hour before creation to one hour after the answer. For
                // example, a log created at 10:00 and answered at 10:05 gets 09:00 and 11:05.
                syncRequest.setAnswerTime(DateTimeUtil.addHours(agileDataLog.getAnswerTime(), 1));
                syncRequest.setQuestionTime(DateTimeUtil.addHours(agileDataLog.getCreateTime(), -1));
                syncRequest.setGenerateSerialNo(agileDataLog.getGenerateSerialNo());
                syncRequest.setTenantId(agileDataLog.getTenantId());
                ResultDto resultDto = logCheckEntryService.syncLog(syncRequest);
                if ((boolean) resultDto.getData()){
                }
            } catch (Exception e){
                LOGGER.error("当前问句：{}日志分析失败", agileDataLog.getQuestion());
                e.printStackTrace();
            }
        }
        // SUCCESS is returned even when single logs failed to sync, because those errors are only
        // logged inside the loop.
        return ReturnT.SUCCESS;
    }
}
