/*
 * Writes a status, content type and text body to a servlet response; every overload ends in the
 * five-argument write. When a log object is given, the response headers and body text are copied
 * into it afterwards, even if writing failed.
 */
package com.solmeren.gcpaas.api.utils;

import com.solmeren.gcpaas.api.constant.ApiConstant;
import com.solmeren.gcpaas.api.dto.ApiLogDetailDTO;
import com.solmeren.gcpaas.core.json.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseUtils {
    private static final Logger log = LoggerFactory.getLogger(ResponseUtils.class);

    public static void write(HttpServletResponse response, ApiConstant.Response desc) {
        write(response, desc.status, ApiConstant.ContentType.TEXT, desc.desc, null);
    }

    public static void write(HttpServletResponse response, ApiConstant.Response desc, ApiLogDetailDTO apiLog) {
        write(response, desc.status, ApiConstant.ContentType.TEXT, desc.desc, apiLog);
    }

    public static void write(HttpServletResponse response, Integer status, String contentType, String data, ApiLogDetailDTO apiLog) {
        response.setContentType(contentType);
        response.setStatus(status);
        // Try-with-resources closes the output stream after writing, which completes the response.
        // Write errors are only logged, never thrown to the caller.
        try (ServletOutputStream outputStream = response.getOutputStream()) {
            IOUtils.write(data, outputStream, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
        } finally {
            if (apiLog != null) {
                // Headers are read after the body is sent, so they include those set before this
                // call as well as the content type set here.
                Collection<String> headerNames = response.getHeaderNames();
                Map<String, String> headers = new HashMap<>();
                if (headerNames != null && headerNames.size() > 0) {
                    for (String hName : headerNames) {
                        Collection<String> hValues = response.getHeaders(hName);
                        // 同名响应头的多个值以分号拼接
                        if (hValues != null && hValues.size() > 0) {
                            StringBuffer sb = new StringBuffer();
                            for (String hValue : hValues) {
                                sb.append(hValue).append(";");
                            }
                            // Drops the trailing separator, so values a and b give a;b. The size
                            // check above guarantees at least one value, so the buffer is never
                            // empty here.
                            sb.deleteCharAt(sb.length() - 1);
                            headers.put(hName, sb.toString());
                        }
                    }
                }
                apiLog.setRespHeader(JSON.toJSONString(headers));
                apiLog.setRespBody(data);
            }
        }
    }

    public static void write(HttpServletResponse response, Integer status, String contentType, String data) {
        write(response, status, contentType, data, null);
    }
}
