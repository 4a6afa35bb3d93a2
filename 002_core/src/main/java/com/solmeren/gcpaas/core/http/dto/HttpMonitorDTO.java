package com.solmeren.gcpaas.core.http.dto;

import lombok.Data;

/**
 * HTTP连接池监控指标
 */
@Data
public class HttpMonitorDTO {

    /**
     * 最大连接数
     */
    private Integer maxTotal;

    /**
     * 默认路由最大连接数
     */
    private Integer defaultMaxPerRoute;

    /**
     * 使用中的连接数
     */
    private Integer leased;

    /**
     * 等待连接的请求数
     */
    private Integer pending;

    /**
     * 空闲连接数
     */
    private Integer available;
}
