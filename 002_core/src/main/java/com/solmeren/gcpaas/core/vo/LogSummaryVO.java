package com.solmeren.gcpaas.core.vo;

import lombok.Data;

/**
 * 日志概览：日期 时间 与 日志ID
 */
@Data
public class LogSummaryVO {

    private String date;

    private String logId;
}
