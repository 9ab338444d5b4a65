/*
 * Builds the application's RestTemplate on top of a pooled Apache HttpClient, with pool sizes and
 * timeouts read from the httpClient* properties. restTemplate() calls httpRequestFactory(), which
 * calls httpClient(), which takes its pool from getConnectionManager(). Because this is a
 * @Configuration class, that call returns the same httpClientConnectionManager singleton bean, so
 * the limits set in httpClient() apply to the bean that other components see. The class also
 * switches on Spring Retry and @Async processing for the application, with class-based proxies for
 * async beans.
 */
package com.drarenor.agiledata.logcheck.config;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.web.client.RestTemplate;

@EnableRetry
@Configuration
@EnableAsync(proxyTargetClass = true)
public class RestTemplateConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestTemplateConfig.class);
    //整个连接池最大连接数
    @Value("${httpClientMaxTotal}")
    private int maxTotal;
    //每路由最大连接数，默认值是2
    @Value("${httpClientMaxPerRoute}")
    private int maxPerRoute;
    //httpClient请求超时时间设置,毫秒
    @Value("${httpClientRequestTimeOutMilliSecond}")
    private int requestTimeOutMilliSecond;
    //httpClient连接超时时间设置,毫秒
    @Value("${httpClientConnectTimeOutMilliSecond}")
    private int connectTimeOutMilliSecond;
    //socket读取数据超时时间设置,毫秒
    @Value("${httpClientSocketTimeOutMilliSecond}")
    private int socketTimeOutMilliSecond;

    /**
     * Retries after a NoHttpResponseException are allowed while the execution count is at most
     * this value, so one request runs at most six times in all.
     */
    private static final int MAX_RETRY = 5;

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate(httpRequestFactory());
    }

    private ClientHttpRequestFactory httpRequestFactory() {
        return new HttpComponentsClientHttpRequestFactory(httpClient());
    }

    /**
     * The connection request timeout bounds the wait for a free pooled connection, the connect
     * timeout bounds opening the TCP connection, and the socket timeout bounds the gap between
     * data packets while reading.
     */
    private HttpClient httpClient() {
        //获取连接管理器
        PoolingHttpClientConnectionManager connectionManager = getConnectionManager();

        //设置整个连接池最大连接数 Defines the maximum total number of connections allowed in the pool.
        connectionManager.setMaxTotal(maxTotal);

        //每路由最大连接数，默认值是2 Defines the connection manager’s default maximum per route value.
        //即参数 maxPerRoute 是控制客户端到单台服务器最大的并发数的。
        connectionManager.setDefaultMaxPerRoute(maxPerRoute);

        //设置超时时间
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(socketTimeOutMilliSecond)
                .setConnectTimeout(connectTimeOutMilliSecond)
                .setConnectionRequestTimeout(requestTimeOutMilliSecond)
                .build();

        //创建httpClient,httpClient用于获取远程连接
        return HttpClientBuilder.create()
                .setDefaultRequestConfig(requestConfig)
                .setConnectionManager(connectionManager)
                .setRetryHandler((exception, executionCount, context) -> {
                    // HttpClient passes the number of executions so far, starting at 1 after the
                    // first failure. Any other exception type, such as a connect or read timeout,
                    // is not retried.
                    if (exception instanceof NoHttpResponseException && executionCount <= MAX_RETRY) {
                        LOGGER.error("[HttpClient]No response from server on " + executionCount + " call");
                        return true;
                    }
                    return false;
                })
                .build();
    }

    /**
     * 连接池管理
     */
    @Bean("httpClientConnectionManager")
    public PoolingHttpClientConnectionManager getConnectionManager() {
        // The pool is created with library defaults, and httpClient() then sets the total and
        // per-route limits on this same instance after the container has created it.
        return new PoolingHttpClientConnectionManager();
    }

}
