/*
 * Binds the XXL-JOB executor settings from properties and builds one executor bean from them.
 * deployCloud is bound here too, but only so that other code can read it through its getter.
 */
package com.drarenor.agiledata.logcheck.config;

import com.xxl.job.core.executor.impl.XxlJobSpringExecutor;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The executor of the scheduled jobs, and the deployment kind (deployCloud) that several reads
 * depend on.
 */
@Configuration
public class XxlJobConfig {

    /**
     * The admin addresses and access token fall back to empty when unset. The other xxl properties
     * and deployCloud have no default, so startup fails unless each of them is set.
     */
    @Value("${xxl.job.admin.addresses:}")
    private String adminAddresses;

    @Value("${xxl.job.accessToken:}")
    private String accessToken;

    @Value("${xxl.job.executor.appname}")
    private String appname;

    /**
     * Binds as an int, as does logRetentionDays, so a value that is not a number fails at startup.
     */
    @Value("${xxl.job.executor.port}")
    private int port;

    @Value("${xxl.job.executor.logpath}")
    private String logPath;

    @Value("${xxl.job.executor.logretentiondays}")
    private int logRetentionDays;

    @Getter
    @Value("${deployCloud}")
    private String deployCloud;

    @Bean
    public XxlJobSpringExecutor xxlJobExecutor() {
        XxlJobSpringExecutor executor = new XxlJobSpringExecutor();
        executor.setAdminAddresses(adminAddresses);
        executor.setAccessToken(accessToken);
        executor.setAppname(appname);
        executor.setPort(port);
        executor.setLogPath(logPath);
        executor.setLogRetentionDays(logRetentionDays);
        return executor;
    }
}
