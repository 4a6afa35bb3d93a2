/*
 * Serves one call to a stored API. It records request details in an ApiLogDetailDTO, then checks
 * the HTTP method, the publish status and, under AK/SK, the credential headers, in that order. It
 * then runs the API's Groovy script with the request data bound as variables. A failed check or an
 * exception writes an error response through ResponseUtils, marks the log failed and returns it;
 * the log carries its elapsed time on each return. Compiled script classes are held in a static
 * cache keyed by script text.
 */
package com.solmeren.gcpaas.api.utils;

import com.solmeren.gcpaas.api.constant.ApiConstant;
import com.solmeren.gcpaas.api.dto.ApiLogDetailDTO;
import com.solmeren.gcpaas.api.entity.ApiEntity;
import com.solmeren.gcpaas.core.desensitize.DesensitizeUtils;
import com.solmeren.gcpaas.core.exception.PaasException;
import com.solmeren.gcpaas.core.json.JSON;
import com.solmeren.gcpaas.core.utils.IPUtil;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.common.base.Stopwatch;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.Script;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;

/**
 * @Description: 接口执行工具类
 */
public class ExecuteUtils {

    private static final Logger log = LoggerFactory.getLogger(ExecuteUtils.class);

    /**
     * No size limit or expiry is configured, so every distinct script text stays cached. Editing a
     * script adds a new key rather than replacing the old entry.
     */
    private final static Cache<String, Class> CACHE_CLASS = Caffeine.newBuilder().build();

    public static ApiLogDetailDTO run(HttpServletRequest request, HttpServletResponse response, ApiEntity apiEntity) {
        Stopwatch stopwatch = Stopwatch.createStarted();
        ApiLogDetailDTO apiLog = new ApiLogDetailDTO();
        apiLog.setIp(IPUtil.getIp(request, "|"));
        apiLog.setServerIp(IPUtil.getServerIp());
        apiLog.setRequestTime(new Date());
        apiLog.setApiId(apiEntity.getId());
        apiLog.setApiName(apiEntity.getName());
        //默认为成功，如果存在错误会设置为失败
        apiLog.setStatus(ApiConstant.Log.Status.SUCCESS);
        try {
            // 请求地址
            StringBuffer reqUrl = request.getRequestURL();
            apiLog.setReqUrl(reqUrl.toString());
            // The body stream can only be read once, so it is read here and passed to the script
            // as the "body" variable. The container then no longer parses a form body, so its
            // parameters are added to the query's here.
            String reqBody = RequestUtils.toStr(request);
            // The container's parameter map is immutable, so it is copied before merging. Example:
            // query a=1 with form body a=2 gives a -> [1, 2], because merge appends the body value
            // to the existing array.
            Map<String, String[]> parameterMap = new HashMap<>(request.getParameterMap());
            if (StringUtils.startsWith(request.getContentType(), MediaType.APPLICATION_FORM_URLENCODED_VALUE)) {
                URLEncodedUtils.parse(reqBody, StandardCharsets.UTF_8).forEach(pair -> parameterMap.merge(pair.getName(), new String[]{pair.getValue()}, ArrayUtils::addAll));
            }
            // Body, headers and parameters are copied into the log only when the API enables
            // persistent logging; the other log fields are always recorded.
            if (ApiConstant.Api.PersistentLog.YES.equals(apiEntity.getPersistentLog())) {
                // 请求正文
                apiLog.setReqBody(reqBody);
                // 请求头
                Enumeration<String> headerNames = request.getHeaderNames();
                Map<String, String> headers = new HashMap<>();
                while (headerNames != null && headerNames.hasMoreElements()) {
                    String hName = headerNames.nextElement();
                    // getHeader yields only the first value of a header sent more than once.
                    String hValue = request.getHeader(hName);
                    // The AK/SK secret is stored masked.
                    headers.put(hName, "AppSecret".equalsIgnoreCase(hName) ? DesensitizeUtils.password(hValue) : hValue);
                }
                apiLog.setReqHeader(JSON.toJSONString(headers));
                // 请求参数 key:name value:value
                Map<String, String> reqParams = new HashMap<>();
                parameterMap.forEach((name, value) -> {
                    // Only the first value of each parameter is logged, so a -> [1, 2] is recorded
                    // as a=1. The script still receives all values.
                    reqParams.put(name, value[0]);
                });
                apiLog.setReqParams(JSON.toJSONString(reqParams));
            }
            // 请求方法类型
            String reqMethod = request.getMethod();
            apiLog.setReqMethod(reqMethod);
            if (!reqMethod.equals(apiEntity.getRequestMethod())) {
                ResponseUtils.write(response, ApiConstant.Response.METHOD_NOT_ALLOWED, apiLog);
                apiLog.setStatus(ApiConstant.Log.Status.ERROR);
                apiLog.setException(ApiConstant.Response.METHOD_NOT_ALLOWED.desc);
                log.error("{}: {}", ApiConstant.Response.METHOD_NOT_ALLOWED.desc, reqMethod);
                return apiLog;
            }
            // 判断是否发布
            if (!ApiConstant.Api.status.PUBLISH.equals(apiEntity.getStatus())) {
                ResponseUtils.write(response, ApiConstant.Response.OFFLINE, apiLog);
                apiLog.setStatus(ApiConstant.Log.Status.ERROR);
                apiLog.setException(ApiConstant.Response.OFFLINE.desc);
                log.error("{}：{}", ApiConstant.Response.OFFLINE.desc, apiEntity.getPath());
                return apiLog;
            }
            // These entries become the script's variables. params holds every merged value per
            // name, and body is the text already read, since the stream cannot be read a second
            // time.
            Map<String, Object> params = new HashMap<>();
            params.put("request", request);
            params.put("response", response);
            params.put("params", parameterMap);
            params.put("apiLog", apiLog);
            params.put("body", reqBody);

            String appId = request.getHeader("AppId");
            String appSecret = request.getHeader("AppSecret");
            // Under AK/SK, both headers must equal the stored values exactly. A missing header
            // gives null and so fails. Other auth methods skip this check.
            if (ApiConstant.Api.AuthenticationType.AK_SK.equals(apiEntity.getAuthMethod())) {
                if (!apiEntity.getAppId().equals(appId) || !apiEntity.getAppSecret().equals(appSecret)) {
                    ResponseUtils.write(response, ApiConstant.Response.AUTH_FAIL, apiLog);
                    apiLog.setStatus(ApiConstant.Log.Status.ERROR);
                    apiLog.setException(ApiConstant.Response.AUTH_FAIL.desc);
                    log.error("{}：AppId = {}", ApiConstant.Response.AUTH_FAIL.desc, appId);
                    return apiLog;
                }
            }
            //执行脚本
            run(apiEntity.getGroovyScript(), params);
        } catch (PaasException e) {
            // Empty-script, compile and script failures arrive here as PaasException. The client
            // gets the exception's message as text with the unknown-error status, while the full
            // stack trace goes to the log.
            apiLog.setStatus(ApiConstant.Log.Status.ERROR);
            String stackTrace = ExceptionUtils.getStackTrace(e);
            apiLog.setException(stackTrace);
            ResponseUtils.write(response, ApiConstant.Response.UNKOW_ERROR.status, ApiConstant.ContentType.TEXT, e.getMessage(), apiLog);
            log.error(stackTrace);
            return apiLog;
        } catch (Exception e) {
            // Other exceptions, such as the RuntimeException that RequestUtils throws when reading
            // the body fails, send the fixed unknown-error text instead of a message.
            apiLog.setStatus(ApiConstant.Log.Status.ERROR);
            String stackTrace = ExceptionUtils.getStackTrace(e);
            apiLog.setException(stackTrace);
            ResponseUtils.write(response, ApiConstant.Response.UNKOW_ERROR, apiLog);
            log.error(stackTrace);
            return apiLog;
        } finally {
            // This also runs after each early return above, so rejected calls get their elapsed
            // time on the returned object too.
            apiLog.setElapsedTime(stopwatch.elapsed(TimeUnit.MILLISECONDS));
        }
        return apiLog;
    }


    /**
     * Each call builds a new Binding, so variables are not shared between requests, but the
     * compiled class is shared. Any exception from the script is logged and rethrown as
     * PaasException. The script's return value goes back to the caller above, which ignores it.
     */
    private static Object run(String groovyScript, Map<String, Object> params) {
        Class clazz = buildClass(groovyScript);
        if (clazz == null) {
            throw new PaasException("脚本编译失败");
        }
        //groovy脚本变量参数
        Binding binding = new Binding();

        Map variables = binding.getVariables();
        if (params != null) {
            variables.putAll(params);
        }
        try {
            Script script = InvokerHelper.createScript(clazz, binding);
            return script.run();
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
            throw new PaasException("脚本执行失败", e);
        }
    }

    /**
     * Blank script text is rejected before any cache lookup. Otherwise the class is compiled once
     * per distinct text. A compile exception propagates out of the cache's get, so nothing is
     * stored and the next call with the same text compiles again.
     */
    private static Class buildClass(String groovyScript) {
        if (StringUtils.isBlank(groovyScript)) {
            throw new PaasException("脚本为空");
        }
        return CACHE_CLASS.get(groovyScript, script -> {
            ClassLoader parent = Thread.currentThread().getContextClassLoader();
            GroovyClassLoader loader = null;
            try {
                loader = new GroovyClassLoader(parent);
                return loader.parseClass(script);
            } catch (Exception e) {
                log.error("脚本 {} 编译失败:{}", script,e);
                throw e;
            } finally {
                if (loader != null) {
                    try {
                        loader.close();
                    } catch (Exception e) {
                        log.error(ExceptionUtils.getStackTrace(e));
                    }
                }
            }
        });
    }

    /**
     * 获取操作系统的IP
     */
    private static String getLinuxLocalIp() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                String name = intf.getName();
                if (!name.contains("docker") && !name.contains("lo")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            String ipaddress = inetAddress.getHostAddress();
                            if (!ipaddress.contains("::") && !ipaddress.contains("0:0:")
                                    && !ipaddress.contains("fe80")) {
                                ip = ipaddress;
                            }
                        }

                    }
                }
            }
        } catch (SocketException ex) {
            ip = "127.0.0.1";
            log.error("获取ip异常", ex);
        }
        return ip;
    }

}
