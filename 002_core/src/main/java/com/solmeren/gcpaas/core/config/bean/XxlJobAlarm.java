package com.solmeren.gcpaas.core.config.bean;

/**
 * xxlJob告警配置项
 */
public class XxlJobAlarm {
}
