/*
 * Samples the shared HTTP connection pool on a fixed delay, 300000 ms unless
 * gcpaas.http.monitorFixedDelay is set, and saves each sample. It raises an alarm when the
 * configured SpEL expression holds for that sample. The expression is read from the properties
 * bean on every run, so a change applies from the next sample on.
 */
package com.solmeren.gcpaas.core.http.task;

import com.solmeren.gcpaas.core.alarm.IAlarmService;
import com.solmeren.gcpaas.core.http.HttpUtils;
import com.solmeren.gcpaas.core.http.config.HttpConfigurationProperties;
import com.solmeren.gcpaas.core.http.dto.HttpMonitorDTO;
import com.solmeren.gcpaas.core.http.service.IHttpMonitorPersistService;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * HTTP连接池监控定时任务
 */
@Service
public class HttpMonitorTask {

    @Resource
    private IAlarmService alarmService;
    @Resource
    private HttpConfigurationProperties httpConfigurationProperties;
    @Resource
    private IHttpMonitorPersistService httpMonitorPersistService;

    public HttpMonitorDTO getCurrentData() {
        return HttpUtils.getMonitorData();
    }

    /**
     * 定时采集连接池信息并保存，满足告警表达式时触发告警
     */
    @Async("gcpaasThreadPoolTaskExecutor")
    @Scheduled(fixedDelayString = "${gcpaas.http.monitorFixedDelay:300000}")
    public void init() {
        HttpMonitorDTO httpMonitorDTO = getCurrentData();
        httpMonitorPersistService.save(httpMonitorDTO);
        String alarmTriggerExpression = httpConfigurationProperties.getAlarmTriggerExpression();
        // A blank expression means no alarm check at all.
        if (StringUtils.isBlank(alarmTriggerExpression)) {
            return;
        }
        // 表达式以变量引用指标，例如 "#leased >= #maxTotal"
        EvaluationContext context = new StandardEvaluationContext();
        context.setVariable("maxTotal", httpMonitorDTO.getMaxTotal());
        context.setVariable("defaultMaxPerRoute", httpMonitorDTO.getDefaultMaxPerRoute());
        context.setVariable("leased", httpMonitorDTO.getLeased());
        context.setVariable("pending", httpMonitorDTO.getPending());
        context.setVariable("available", httpMonitorDTO.getAvailable());
        // A null or false result raises nothing; an expression that fails to parse, or whose
        // result cannot be converted to Boolean, throws and ends this run after the save.
        Boolean value = new SpelExpressionParser().parseExpression(alarmTriggerExpression).getValue(context, Boolean.class);
        if (Boolean.TRUE.equals(value)) {
            alarmService.alarm("gcpaas-http", alarmTriggerExpression, httpMonitorDTO.toString());
        }
    }
}
