/*
 * Query criteria for the monitor log lists, bound from request parameters and also serialized as
 * the JSON body when a query is forwarded to another server.
 */
package com.solmeren.gcpaas.core.dto;

import java.util.Date;

import lombok.Data;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 监控日志查询条件
 */
@Data
public class LogSearchDTO {

    /**
     * 目标系统地址，为空或为本服务时查询本服务
     */
    private String serverUrl;

    /**
     * Both dates bind from request parameters in the form yyyy-MM-dd HH:mm:ss, the form the tests
     * send.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date startDate;

    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date endDate;

    /**
     * druid日志类型
     */
    private String druidLogType;

    /**
     * druid日志ID
     */
    private String druidLogId;
}
