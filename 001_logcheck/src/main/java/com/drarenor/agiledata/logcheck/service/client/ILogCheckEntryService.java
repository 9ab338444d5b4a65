/*
 * Declares the REST endpoints of the log-check client service for the framework's restful layer,
 * with each method binding a path and HTTP verb through DWRequestMapping. Every endpoint except
 * the GET tenant/queryUserTenants is a POST whose payload is bound from the request body via
 * DWRequestBody. Six methods carry AllowAnonymous and the rest do not: getLog, v2Login,
 * queryUserTenants, changeTenantId, getAdtLog and getDealLog. All results come back wrapped in
 * ResultDto. Some methods fix its type parameter (Object or UserLoginDto), while others leave it
 * as a wildcard, so callers of those cannot rely on a payload type.
 */
package com.drarenor.agiledata.logcheck.service.client;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.agiledata.logcheck.dto.ResultDto;
import com.drarenor.agiledata.logcheck.dto.UserChangeTenantIdDto;
import com.drarenor.agiledata.logcheck.dto.UserLoginDto;
import com.drarenor.agiledata.logcheck.model.AdeInstantRequest;
import com.drarenor.agiledata.logcheck.model.AdeLogRequest;
import com.drarenor.agiledata.logcheck.model.SyncRequest;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestBody;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;

/**
 * @ClassName ILogCheckEntryService
 */
@DWRestfulService
public interface ILogCheckEntryService extends DWService {

    /**
     * 获取报表信息
     *
     * @return
     */
    @DWRequestMapping(path = "get/smartData", method = DWRequestMethod.POST)
    ResultDto<Object> getSmartData(@DWRequestBody AdeInstantRequest request);


    /**
     * 报表查询的Skills
     *
     * @return
     */
    @DWRequestMapping(path = "get/skills", method = DWRequestMethod.POST)
    ResultDto<Object> getSkills(@DWRequestBody AdeLogRequest request);

    /**
     * 获取queryschema
     *
     * @return
     */
    @DWRequestMapping(path = "get/querySchema", method = DWRequestMethod.POST)
    ResultDto<Object> getQuerySchema(@DWRequestBody AdeInstantRequest request);

    /**
     * 获取Log
     *
     * @return
     */
    @AllowAnonymous
    @DWRequestMapping(path = "get/log", method = DWRequestMethod.POST)
    ResultDto<Object> getLog(@DWRequestBody AdeLogRequest request);

    /**
     * logCheck 登录
     *
     * @return
     */
    @AllowAnonymous
    @DWRequestMapping(path = "user/v2/login", method = DWRequestMethod.POST)
    ResultDto<UserLoginDto> v2Login(@DWRequestBody UserLoginDto userLogin);

    /**
     * 查询用户所属租户
     * @return
     */
    @AllowAnonymous
    @DWRequestMapping(path = "tenant/queryUserTenants", method = DWRequestMethod.GET)
    ResultDto<?> queryUserTenants();

    /**
     * 登录切换租户
     * @return
     */
    @AllowAnonymous
    @DWRequestMapping(path = "user/changeTenantId", method = DWRequestMethod.POST)
    ResultDto<?> changeTenantId(@DWRequestBody UserChangeTenantIdDto userChangeTenantId);


    /**
     * 账号检查
     * @return
     */
    @DWRequestMapping(path = "account/check", method = DWRequestMethod.POST)
    ResultDto<?> accountCheck(@DWRequestBody UserLoginDto userLogin);


    /**
     * 下载error.log
     *
     * @return
     */
    @DWRequestMapping(path = "download/qaLog", method = DWRequestMethod.POST)
    ResultDto<?> getErrorLog(@DWRequestBody AdeLogRequest request);

    /**
     * 同步agiledata的日志
     *
     * @param request
     * @return
     */
    @DWRequestMapping(path = "sync/agiledata/log", method = DWRequestMethod.POST)
    ResultDto<?> syncLog(@DWRequestBody SyncRequest request);


    /**
     * 同步faqk的topic分析列表
     *
     * @return
     */
    @AllowAnonymous
    @DWRequestMapping(path = "get/adt/log", method = DWRequestMethod.POST)
    ResultDto<Object> getAdtLog(@DWRequestBody AdeLogRequest request);

    /**
     * 同步faqk的topic分析列表
     *
     * @return
     */
    @AllowAnonymous
    @DWRequestMapping(path = "get/deal/log", method = DWRequestMethod.POST)
    ResultDto<Object> getDealLog(@DWRequestBody AdeLogRequest request);


    /**
     * POST download/log, bound from an AdeLogRequest body like the other log endpoints. It returns
     * a wildcard ResultDto, so the payload type is left to the implementation. It has no
     * AllowAnonymous marker.
     */
    @DWRequestMapping(path = "download/log", method = DWRequestMethod.POST)
    ResultDto<?> downloadLog(@DWRequestBody AdeLogRequest request);

    /**
     * POST query/analysis/result takes the body as a raw fastjson JSONObject rather than a typed
     * DTO. The accepted keys are therefore not fixed by any class in this interface and must be
     * agreed with the implementation.
     */
    @DWRequestMapping(path = "query/analysis/result", method = DWRequestMethod.POST)
    ResultDto<Object> queryAnalysisResult(@DWRequestBody JSONObject params);

    /**
     * 删除faqk的topic分析数据
     *
     * @return
     */
    @DWRequestMapping(path = "delete/deal/log", method = DWRequestMethod.POST)
    ResultDto<Object> deleteDealLog(@DWRequestBody SyncRequest request);
}
