/*
 * Wraps one shared Jackson mapper that ignores unknown fields, and turns its checked processing
 * exceptions into IllegalStateException so callers need not declare them.
 */
package com.solmeren.gcpaas.core.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.json.JSONObject;

/**
 * JSON序列化工具，基于Jackson；忽略未知字段，以便读取其他服务器的返回结果
 */
public class JSON {

    /**
     * Ignoring unknown fields lets JSON that carries extra fields still be read into the local
     * classes.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJSONString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This overload does not use Jackson; it returns an org.json object and follows that library's
     * parsing rules.
     */
    public static JSONObject parseObject(String text) {
        return new JSONObject(text);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        try {
            return MAPPER.readValue(text, clazz);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        try {
            return MAPPER.readValue(text, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
