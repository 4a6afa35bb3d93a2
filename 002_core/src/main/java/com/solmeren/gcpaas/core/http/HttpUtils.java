/*
 * Builds one pooled Apache HttpClient from the HTTP configuration properties when the bean starts,
 * and exposes it through static methods: post sends a request with a per-call read timeout, and
 * getMonitorData reads the pool's totals for the HTTP monitor. The static fields are assigned only
 * in init, so the static methods work only after Spring has created this bean; before that they
 * find the fields null.
 */
package com.solmeren.gcpaas.core.http;

import com.solmeren.gcpaas.core.http.config.HttpConfigurationProperties;
import com.solmeren.gcpaas.core.http.dto.HttpMonitorDTO;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.http.HttpException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.pool.PoolStats;
import org.apache.http.util.EntityUtils;
import org.springframework.stereotype.Component;

/**
 * HTTP连接池工具，连接池按HttpConfigurationProperties创建
 */
@Component
public class HttpUtils {

    /**
     * Static so that static callers share the pool the Spring bean creates in init.
     */
    private static PoolingHttpClientConnectionManager connectionManager;

    private static RequestConfig requestConfig;

    private static CloseableHttpClient httpClient;

    @Resource
    private HttpConfigurationProperties httpConfigurationProperties;

    @PostConstruct
    public void init() {
        connectionManager = new PoolingHttpClientConnectionManager();
        connectionManager.setMaxTotal(httpConfigurationProperties.getMaxTotal());
        connectionManager.setDefaultMaxPerRoute(httpConfigurationProperties.getDefaultMaxPerRoute());
        // Base request settings; post copies them for each request and replaces only the socket
        // timeout.
        requestConfig = RequestConfig.custom()
                .setSocketTimeout(httpConfigurationProperties.getSocketTimeout())
                .setConnectTimeout(httpConfigurationProperties.getConnectTimeout())
                .setConnectionRequestTimeout(httpConfigurationProperties.getConnectionRequestTimeout())
                .build();
        // evictIdleConnections makes the client close pooled connections that have been idle
        // longer than maxIdleTime seconds.
        httpClient = HttpClients.custom()
                .setConnectionManager(connectionManager)
                .setDefaultRequestConfig(requestConfig)
                .evictIdleConnections(httpConfigurationProperties.getMaxIdleTime(), TimeUnit.SECONDS)
                .build();
    }

    /**
     * POST请求，返回2xx响应的正文，其他状态抛出HttpException
     * @param timeout 读取超时时间，单位毫秒
     */
    public static String post(String url, Map<String, String> headers, String body, int timeout) throws HttpException, IOException {
        HttpPost httpPost = new HttpPost(url);
        // Copying leaves the shared base config unchanged, so a caller's timeout, such as the
        // 25000 ms passed by the OS monitor controller, applies to this request only, while the
        // connect and connection-request timeouts stay as configured.
        httpPost.setConfig(RequestConfig.copy(requestConfig).setSocketTimeout(timeout).build());
        // headers must not be null; each entry replaces any header of the same name already set.
        headers.forEach(httpPost::setHeader);
        httpPost.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        // Try-with-resources closes the response after the body has been read in full, including
        // the body of a failed response, which goes into the exception message.
        try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
            int status = response.getStatusLine().getStatusCode();
            String result = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            // Any status outside 200 to 299, redirects such as 302 included, becomes an
            // HttpException carrying the status and the response body.
            if (status < 200 || status >= 300) {
                throw new HttpException("请求失败, 状态码: " + status + ", 响应: " + result);
            }
            return result;
        }
    }

    /**
     * 连接池当前指标
     */
    public static HttpMonitorDTO getMonitorData() {
        // The pool stats are totals over all routes; the two limits are read back from the
        // manager, so they show the configured values.
        PoolStats totalStats = connectionManager.getTotalStats();
        HttpMonitorDTO httpMonitorDTO = new HttpMonitorDTO();
        httpMonitorDTO.setMaxTotal(connectionManager.getMaxTotal());
        httpMonitorDTO.setDefaultMaxPerRoute(connectionManager.getDefaultMaxPerRoute());
        httpMonitorDTO.setLeased(totalStats.getLeased());
        httpMonitorDTO.setPending(totalStats.getPending());
        httpMonitorDTO.setAvailable(totalStats.getAvailable());
        return httpMonitorDTO;
    }
}
