/*
 * Wraps the Spring RestTemplate in GET and POST overloads that all follow one sequence: build
 * headers, call exchange, pass the ResponseEntity to checkResponse, then return it. Overloads that
 * take an AthenaBasicHttpRequestHead build headers through processHeaders and use its locale. The
 * rest send no headers and check with "zh_CN". The overloads differ in three ways: whether a JSON
 * string body or URI template variables are sent, whether the response type is a Class or a
 * ParameterizedTypeReference, and whether the method is GET or POST. checkResponse turns a 401
 * into an exception on every path except the OAuth token URL.
 */
package com.drarenor.agiledata.logcheck.service.impl;

import com.drarenor.agiledata.logcheck.model.AthenaBasicHttpRequestHead;
import com.drarenor.agiledata.logcheck.service.HttpService;

import java.util.Map;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

/**
 * HTTP 服务实现类
 */
@Service("httpService")
public class HttpServiceImpl implements HttpService {

    private static final Logger logger = LoggerFactory.getLogger(HttpServiceImpl.class);

    /**
     * Fallback app token from the "iamApToken" property, used whenever the request head has no app
     * token of its own.
     */
    @Value("${iamApToken}")
    private String appToken;

    /**
     * The container-supplied RestTemplate. Its configuration decides how error statuses are
     * handled before checkResponse sees the response.
     */
    @Autowired
    private RestTemplate restTemplate;


    /**
     * 处理请求头
     *
     * @param url                        请求路径
     * @param athenaBasicHttpRequestHead athenaBasicHttpRequestHead
     * @return httpHeaders
     */
    private HttpHeaders processHeaders(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead) {
        // Builds a fresh header set for every call, so nothing leaks from one request into the
        // next.
        HttpHeaders httpHeaders = new HttpHeaders();
        // hasLength is false for both null and "", so either one falls back to the injected token.
        if (StringUtils.hasLength(athenaBasicHttpRequestHead.getAppToken())) {
            httpHeaders.set("digi-middleware-auth-app", athenaBasicHttpRequestHead.getAppToken());
        } else {
            httpHeaders.set("digi-middleware-auth-app", appToken);
        }
        // The user token is sent under two header names. When it is absent, neither header is set.
        if (StringUtils.hasLength(athenaBasicHttpRequestHead.getUserToken())) {
            httpHeaders.set("digi-middleware-auth-user", athenaBasicHttpRequestHead.getUserToken());
            httpHeaders.set("token", athenaBasicHttpRequestHead.getUserToken());
        }
        // Client agent, locale and locally are set on every request, even when the head leaves
        // them empty. locally is written as text, so true becomes "true".
        httpHeaders.set("client-agent", athenaBasicHttpRequestHead.getClientAgent());
        httpHeaders.set("locale", athenaBasicHttpRequestHead.getLocale());
        httpHeaders.set("locally", String.valueOf(athenaBasicHttpRequestHead.getLocally()));
        
        // The JSON content type is set even on GET and body-less POST calls.
        httpHeaders.setContentType(MediaType.parseMediaType("application/json; charset=UTF-8"));
        // The routerKey header comes only from the tenant id. For example, tenant "t1" gives
        // routerKey "t1", and an empty tenant leaves the header out.
        String tenantId = getTenantId(url, athenaBasicHttpRequestHead);
        if (StringUtils.hasLength(tenantId)) {
            httpHeaders.set("routerKey", tenantId);
        }

        // Source is optional and is only added when non-empty.
        if (StringUtils.hasLength(athenaBasicHttpRequestHead.getSource())) {
            httpHeaders.set("source", athenaBasicHttpRequestHead.getSource());
        }

        // getProxyToken returns null for a missing or empty token, so the header is added only
        // when a real token exists.
        String proxyToken = getProxyToken(athenaBasicHttpRequestHead);
        if (StringUtils.hasLength(proxyToken)) {
            httpHeaders.set("digi-proxy-token", proxyToken);
        }

        return httpHeaders;
    }


    /**
     * 从请求头参数中获取租户id，没有时返回空字符串
     *
     * @param url
     * @return
     */
    private String getTenantId(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead) {
        // Returns the head's tenant id, or "" when it is null or empty, so the caller can test the
        // result with hasLength.
        String tenantId = athenaBasicHttpRequestHead.getTenantId();
        if (StringUtils.hasLength(tenantId)) {
            return tenantId;
        }
        return "";
    }

    /**
     * getProxyToken
     *
     * @param athenaBasicHttpRequestHead athenaBasicHttpRequestHead
     * @return String proxyToken
     */
    private String getProxyToken(AthenaBasicHttpRequestHead athenaBasicHttpRequestHead) {
        // Collapses an empty proxy token to null, so callers have one "absent" value to test for.
        String proxyToken = athenaBasicHttpRequestHead.getProxyToken();
        if (StringUtils.hasLength(proxyToken)) {
            return proxyToken;
        }

        return null;
    }

    /**
     * GET 请求
     *
     * @param url
     * @param clazz
     * @param <T>
     * @return
     */
    public <T> ResponseEntity<T> doGet(String url, Class<T> clazz) {
        // Sends no headers and no body, and checks the response with the fixed "zh_CN" locale.
        ResponseEntity<T> responseEntity = restTemplate.exchange(url, HttpMethod.GET, HttpEntity.EMPTY, clazz);
        checkResponse(url, responseEntity, "zh_CN");

        return responseEntity;
    }

    /**
     * GET 请求
     *
     * @param url
     * @param responseType
     * @param <T>
     * @return
     */
    public <T> ResponseEntity<T> doGet(String url, ParameterizedTypeReference<T> responseType) {
        // Same as the Class variant, but a ParameterizedTypeReference keeps generic types such as
        // Map<String, Object> in the response.
        ResponseEntity<T> entity = restTemplate.exchange(url, HttpMethod.GET, HttpEntity.EMPTY, responseType);
        checkResponse(url, entity, "zh_CN");
        return entity;
    }

    /**
     * GET 请求
     *
     * @param url
     * @param athenaBasicHttpRequestHead 基础请求参数
     * @param uriVariables 请求参数
     * @param clazz
     * @param <T>
     * @return
     */
    @Override
    public <T> ResponseEntity<T> doGet(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, Map<String, ?> uriVariables, Class<T> clazz) {
        // The GET carries headers but no body. uriVariables fill {placeholders} in the URL:
        // ".../log/{id}" with id=5 becomes ".../log/5".
        HttpEntity<String> httpEntity = new HttpEntity<>(null, processHeaders(url, athenaBasicHttpRequestHead));
        ResponseEntity<T> entity = restTemplate.exchange(url, HttpMethod.GET, httpEntity, clazz, uriVariables);
        checkResponse(url, entity, athenaBasicHttpRequestHead.getLocale());
        return entity;
    }

    /**
     * GET 请求
     *
     * @param url
     * @param athenaBasicHttpRequestHead 基础请求参数
     * @param uriVariables 请求参数
     * @param responseType
     * @param <T>
     * @return
     */
    @Override
    public <T> ResponseEntity<T> doGet(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, Map<String, ?> uriVariables, ParameterizedTypeReference<T> responseType) {
        HttpEntity<String> httpEntity = new HttpEntity<>(null, processHeaders(url, athenaBasicHttpRequestHead));
        // Header-carrying GET with template variables, typed by ParameterizedTypeReference.
        ResponseEntity<T> entity = restTemplate.exchange(url, HttpMethod.GET, httpEntity, responseType, uriVariables);
        checkResponse(url, entity, athenaBasicHttpRequestHead.getLocale());
        return entity;
    }


    /**
     * GET 请求
     *
     * @param url
     * @param athenaBasicHttpRequestHead 基础请求参数
     * @param responseType
     * @param <T>
     * @return
     */
    public <T> ResponseEntity<T> doGet(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, ParameterizedTypeReference<T> responseType) {
        HttpEntity<String> httpEntity = new HttpEntity<>(null, processHeaders(url, athenaBasicHttpRequestHead));
        // Header-carrying GET with no template variables, so the URL is used as given.
        ResponseEntity<T> entity = restTemplate.exchange(url, HttpMethod.GET, httpEntity, responseType);
        checkResponse(url, entity, athenaBasicHttpRequestHead.getLocale());
        return entity;
    }


    /**
     * POST 请求
     *
     * @param url
     * @param athenaBasicHttpRequestHead 基础请求参数
     * @param uriVariables 请求参数
     * @param clazz
     * @param <T>
     * @return
     */
    public <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, Map<String, ?> uriVariables, Class<T> clazz) {
        // Despite being a POST, the body is null. The map only expands URL template variables and
        // is not sent as content.
        HttpEntity<String> httpEntity = new HttpEntity<>(null, processHeaders(url, athenaBasicHttpRequestHead));
        ResponseEntity<T> entity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, clazz, uriVariables);
        checkResponse(url, entity, athenaBasicHttpRequestHead.getLocale());
        return entity;
    }

    /**
     * POST 请求
     *
     * @param url
     * @param athenaBasicHttpRequestHead 基础请求参数
     * @param bodyPayload 请求参数
     * @param clazz
     * @param <T>
     * @return
     */
    @Override
    public <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, String bodyPayload, Class<T> clazz) {
        // bodyPayload is sent as the raw request body under the JSON content type from
        // processHeaders, so callers pass already serialized JSON.
        HttpEntity<String> httpEntity = new HttpEntity<>(bodyPayload, processHeaders(url, athenaBasicHttpRequestHead));
        ResponseEntity<T> entity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, clazz);
        checkResponse(url, entity, athenaBasicHttpRequestHead.getLocale());
        return entity;
    }

    /**
     * POST 请求
     *
     * @param url
     * @param athenaBasicHttpRequestHead 基础请求参数
     * @param bodyPayload 请求参数
     * @param responseType
     * @param <T>
     * @return
     */
    @Override
    public <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, String bodyPayload, ParameterizedTypeReference<T> responseType) {
        // The JSON-body POST that the service classes use, reading the response into a generic
        // type such as Map<String, Object>.
        HttpEntity<String> httpEntity = new HttpEntity<>(bodyPayload, processHeaders(url, athenaBasicHttpRequestHead));
        ResponseEntity<T> entity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, responseType);
        checkResponse(url, entity, athenaBasicHttpRequestHead.getLocale());
        return entity;
    }

    /**
     * POST 请求
     *
     * @param url
     * @param athenaBasicHttpRequestHead 基础请求参数
     * @param uriVariables 请求参数
     * @param responseType
     * @param <T>
     * @return
     */
    @Override
    public <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, Map<String, ?> uriVariables, ParameterizedTypeReference<T> responseType) {
        // Body-less POST whose map only fills URL template variables, typed by
        // ParameterizedTypeReference.
        HttpEntity<String> httpEntity = new HttpEntity<>(null, processHeaders(url, athenaBasicHttpRequestHead));
        ResponseEntity<T> entity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, responseType, uriVariables);
        checkResponse(url, entity, athenaBasicHttpRequestHead.getLocale());
        return entity;
    }


    /**
     * POST 请求
     *
     * @param url
     * @param athenaBasicHttpRequestHead 基础请求参数
     * @param responseType
     * @param <T>
     * @return
     */
    public <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, ParameterizedTypeReference<T> responseType) {
        // Body-less POST with headers and no template variables.
        HttpEntity<String> httpEntity = new HttpEntity<>(null, processHeaders(url, athenaBasicHttpRequestHead));
        ResponseEntity<T> entity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, responseType);
        checkResponse(url, entity, athenaBasicHttpRequestHead.getLocale());
        return entity;
    }

    /**
     * POST 请求
     *
     * @param url
     * @param athenaBasicHttpRequestHead 基础请求参数
     * @param clazz
     * @param <T>
     * @return
     */
    public <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, Class<T> clazz) {
        // Same as the previous overload, but the response type is given as a Class.
        HttpEntity<String> httpEntity = new HttpEntity<>(null, processHeaders(url, athenaBasicHttpRequestHead));
        ResponseEntity<T> entity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, clazz);
        checkResponse(url, entity, athenaBasicHttpRequestHead.getLocale());
        return entity;
    }

    /**
     * checkResponse
     * @param url
     * @param responseEntity
     * @param locale
     */
    @SneakyThrows
    private void checkResponse(String url, ResponseEntity responseEntity, String locale) {
        // Calls to the OAuth token path skip the check entirely, whatever their status.
        if (url.contains("/oauth/oauth/token")) {
            return;
        } else if (responseEntity.getStatusCode() == HttpStatus.UNAUTHORIZED) {
            if (!StringUtils.hasLength(locale)) {
                locale = "zh_CN";
            }
            // The message means "login expired". @SneakyThrows lets this checked Exception leave
            // the method without a throws clause, so callers of every doGet and doPost overload
            // receive it.
            throw new Exception("登录过期");
        }
    }

    /**
     * POST 请求
     *
     * @param url
     * @param responseType
     * @param <T>
     * @return
     */
    public <T> ResponseEntity<T> doPost(String url, ParameterizedTypeReference<T> responseType) {
        // Body-less POST with no headers at all, checked with the fixed "zh_CN" locale.
        ResponseEntity<T> entity = restTemplate.exchange(url, HttpMethod.POST, HttpEntity.EMPTY, responseType);
        checkResponse(url, entity, "zh_CN");
        return entity;
    }
}
