package com.drarenor.agiledata.logcheck.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON helpers over fastjson.
 */
public final class JsonUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonUtil.class);

    private JsonUtil() {
    }

    public static String getJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * The text as a JSONObject, or null when it is none.
     */
    public static JSONObject getObject(String text) {
        return getObject(text, JSONObject.class);
    }

    /**
     * The text as a T, or null when it is none.
     */
    public static <T> T getObject(String text, Class<T> clazz) {
        try {
            return JSON.parseObject(text, clazz);
        } catch (JSONException | ClassCastException e) {
            LOGGER.warn("not a JSON object of {}: {}", clazz.getSimpleName(), e.getMessage());
            return null;
        }
    }

    public static <T> List<T> getList(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }

    public static Map<String, Object> json2Map(String text) {
        return JSON.parseObject(text);
    }

    public static <T> List<T> listMapToListT(List<?> maps, Class<T> clazz) {
        return JSON.parseArray(JSON.toJSONString(maps), clazz);
    }

    /**
     * The text as a JSONObject, or {key: text} when it is not one.
     */
    public static JSONObject getLogObject(String text, String key) {
        JSONObject object = null;
        if (text != null && text.trim().startsWith("{")) {
            object = getObject(text);
        }
        if (object == null) {
            object = new JSONObject();
            object.put(key, text);
        }
        return object;
    }

    public static Map<String, Object> deepCopyMaps(Map<String, Object> maps) {
        return maps == null ? null : JSON.parseObject(JSON.toJSONString(maps));
    }
}
