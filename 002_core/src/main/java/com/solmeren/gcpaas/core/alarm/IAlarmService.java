package com.solmeren.gcpaas.core.alarm;

/**
 * 告警服务
 * 在监控中，某个指标触发了已配置的告警阈值，会调用当前服务
 *
 */
public interface IAlarmService {

    /**
     * 告警触发
     * @param module 告警模块，比如http监控报错、APM报错、数据源监控报错、系统监控报错等
     * @param expression 告警表达式
     * @param realMonitorData 实时监控数据
     */
    void alarm(String module, String expression, String realMonitorData);
}
