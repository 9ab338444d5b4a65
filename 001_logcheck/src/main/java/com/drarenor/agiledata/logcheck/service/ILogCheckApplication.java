/*
 * Startup entry point: applicationMain carries the on-load and anonymous-access annotations and
 * may throw any Exception.
 */
package com.drarenor.agiledata.logcheck.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWOnLoad;
import com.drarenor.app.service.DWService;

/**
 * log-check服务启动接口
 * 项目启动时需要用到的类
 *
 */
public interface ILogCheckApplication extends DWService {
    @AllowAnonymous
    @DWOnLoad
    Object applicationMain() throws Exception;
}
