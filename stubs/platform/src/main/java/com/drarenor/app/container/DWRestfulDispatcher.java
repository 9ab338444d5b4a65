package com.drarenor.app.container;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.restful.DWRequestBody;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRestfulService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the host platform (not the real platform): serves each @DWRequestMapping method of
 * the @DWRestfulService interfaces at /restful/service/logcheck/{path} with its HTTP method.
 */
@RestController
public class DWRestfulDispatcher {

    static final String PREFIX = "/restful/service/logcheck/";

    private final Map<String, Object> beans = new HashMap<>();

    private final Map<String, Method> methods = new HashMap<>();

    public DWRestfulDispatcher(ApplicationContext context) {
        for (String name : context.getBeanDefinitionNames()) {
            Class<?> type = context.getType(name);
            if (type == null) {
                continue;
            }
            for (Class<?> face : ClassUtils.getAllInterfacesForClassAsSet(type)) {
                if (!face.isAnnotationPresent(DWRestfulService.class)) {
                    continue;
                }
                for (Method method : face.getMethods()) {
                    DWRequestMapping mapping = method.getAnnotation(DWRequestMapping.class);
                    if (mapping != null) {
                        String key = mapping.method().name() + " " + mapping.path();
                        methods.put(key, method);
                        beans.put(key, context.getBean(name));
                    }
                }
            }
        }
    }

    @RequestMapping(path = PREFIX + "**", method = {RequestMethod.GET, RequestMethod.POST}, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<String> dispatch(HttpServletRequest request, @RequestBody(required = false) String body) {
        String key = request.getMethod() + " " + request.getRequestURI().substring(request.getContextPath().length() + PREFIX.length());
        Method method = methods.get(key);
        if (method == null) {
            return answer(HttpStatus.NOT_FOUND, Collections.singletonMap("message", "no handler for " + key));
        }
        DWServiceContext context = DWServiceContext.newContext();
        for (String name : Collections.list(request.getHeaderNames())) {
            context.getRequestHeader().put(name, request.getHeader(name));
        }
        Object[] args = new Object[method.getParameterCount()];
        Parameter[] parameters = method.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i].isAnnotationPresent(DWRequestBody.class) && StringUtils.hasText(body)) {
                args[i] = JSON.parseObject(body, parameters[i].getParameterizedType());
            }
        }
        try {
            Object result = method.invoke(beans.get(key), args);
            if (!context.isStandardResult()) {
                return answer(HttpStatus.OK, result);
            }
            Map<String, Object> wrapped = new LinkedHashMap<>(2);
            wrapped.put("status", HttpStatus.OK.value());
            wrapped.put("response", result);
            return answer(HttpStatus.OK, wrapped);
        } catch (InvocationTargetException e) {
            return answer(HttpStatus.INTERNAL_SERVER_ERROR, Collections.singletonMap("message", String.valueOf(e.getTargetException().getMessage())));
        } catch (IllegalAccessException e) {
            return answer(HttpStatus.INTERNAL_SERVER_ERROR, Collections.singletonMap("message", e.getMessage()));
        }
    }

    private ResponseEntity<String> answer(HttpStatus status, Object body) {
        return ResponseEntity.status(status).body(JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect));
    }
}
