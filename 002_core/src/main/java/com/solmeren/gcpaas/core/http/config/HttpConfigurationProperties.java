/*
 * Binds settings under the gcpaas.http prefix for HTTP client connections: pool sizes, three
 * millisecond timeouts, an idle limit and an alarm expression. Lombok @Data supplies the setters
 * that Spring Boot uses for binding, and each field keeps its default unless configured.
 */
package com.solmeren.gcpaas.core.http.config;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * HTTP连接配置
 */
@Configuration
@ConfigurationProperties(prefix = "gcpaas.http")
@Data
public class HttpConfigurationProperties {
    private static final Logger log = LoggerFactory.getLogger(HttpConfigurationProperties.class);

    /**
     * 最大连接数
     */
    private Integer maxTotal = 3000;

    /**
     * 默认路由最大连接数
     */
    private Integer defaultMaxPerRoute = 1000;
    /**
     * 套接字超时时间，单位毫秒
     */
    private Integer socketTimeout = 30000;
    /**
     * 连接超时时间，单位毫秒
     */
    private Integer connectTimeout = 10000;
    /**
     * 获取连接超时时间，单位毫秒
     */
    private Integer connectionRequestTimeout = 10000;
    /**
     * 允许连接最大空闲时间
     */
    private Integer maxIdleTime = 60;

    /**
     * 告警触发表达式
     */
    private String alarmTriggerExpression = "";

}
