/*
 * Fallback alarm service that sends nothing and only logs the module, expression and measured
 * value at error level.
 */
package com.solmeren.gcpaas.core.alarm;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

/**
 * 未实现告警功能时，使用当前类，仅打印警告信息
 *
 */
@Slf4j
@Service
public class DefaultAlarmServiceImpl implements IAlarmService {

    @Override
    public void alarm(String module, String expression, String realMonitorData) {
        log.error("告警信息, 模块: {}, 告警表达式: {} , 指标实际值: {}", module, expression, realMonitorData);
    }
}
