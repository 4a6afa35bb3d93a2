/*
 * Samples the Spring thread pool's live counters together with configured limits, logs them, saves
 * each snapshot, and raises an alarm when a configured SpEL boolean expression over those numbers
 * is true. getCurrentData builds the snapshot. init runs on a fixed delay (default 300000 ms)
 * through the executor named in @Async and calls getCurrentData. Two fields hold the parsed
 * expression and its source text across runs, so the text is parsed again only when the configured
 * text changes. The snapshot is saved before the expression is checked, so it is stored even when
 * no expression is configured.
 */
package com.solmeren.gcpaas.core.thread.task;

import com.solmeren.gcpaas.core.alarm.IAlarmService;
import com.solmeren.gcpaas.core.thread.config.ThreadPoolConfigurationProperties;
import com.solmeren.gcpaas.core.thread.dto.ThreadMonitorDTO;
import com.solmeren.gcpaas.core.thread.service.IThreadMonitorPersistService;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class ThreadMonitorTask {


    private static final Logger log = LoggerFactory.getLogger(ThreadMonitorTask.class);

    @Resource
    private IAlarmService alarmService;
    @Resource
    private ThreadPoolConfigurationProperties threadPoolConfigurationProperties;
    @Resource
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Resource
    private IThreadMonitorPersistService threadMonitorPersistService;

    /**
     * 上次的告警触发表达式
     */
    private String oldAlarmTriggerExpression;

    /**
     * 告警触发表达式的解析结果
     */
    private Expression alarmExp;

    /**
     * Pool size, active count, queue length, completed count and core size come from the live
     * executor, while max size, queue capacity and name prefix come from configuration properties,
     * so those three show configured values rather than the executor's current ones; the completed
     * count is stored as a string.
     */
    public ThreadMonitorDTO getCurrentData(){
        ThreadMonitorDTO threadMonitorDTO = new ThreadMonitorDTO();
        threadMonitorDTO.setPoolSize(threadPoolTaskExecutor.getPoolSize());
        threadMonitorDTO.setActiveCount(threadPoolTaskExecutor.getActiveCount());
        threadMonitorDTO.setQueueSize(threadPoolTaskExecutor.getThreadPoolExecutor().getQueue().size());
        threadMonitorDTO.setCompletedTaskCount(threadPoolTaskExecutor.getThreadPoolExecutor().getCompletedTaskCount() + "");
        threadMonitorDTO.setMaxPoolSize(threadPoolConfigurationProperties.getMaxPoolSize());
        threadMonitorDTO.setQueueCapacity(threadPoolConfigurationProperties.getQueueCapacity());
        threadMonitorDTO.setCorePoolSize(threadPoolTaskExecutor.getCorePoolSize());
        threadMonitorDTO.setThreadNamePrefix(threadPoolConfigurationProperties.getThreadNamePrefix());
        return threadMonitorDTO;
    }

    /**
     * 定时采集线程池信息并保存，满足告警表达式时触发告警
     */
    @Async("gcpaasThreadPoolTaskExecutor")
    @Scheduled(fixedDelayString = "${gcpaas.thread.monitorFixedDelay:300000}")
    public void init(){
        // A blank expression clears both cached fields so that no alarm is checked. Text equal to
        // the last run's text reuses the parsed expression. Other text is parsed and recorded: if
        // the configuration changes from "#activeCount > 8" to "#queueSize > 100", the new text is
        // parsed once and later runs reuse it.
        String alarmTriggerExpression = threadPoolConfigurationProperties.getAlarmTriggerExpression();
        if (StringUtils.isBlank(alarmTriggerExpression)){
            alarmExp = null;
            oldAlarmTriggerExpression = null;
        }else{
            if(alarmTriggerExpression.equals(oldAlarmTriggerExpression)){
                // The expression is parsed again if the cached result is absent even though the
                // text has not changed.
                if(alarmExp == null){
                    ExpressionParser parser = new SpelExpressionParser();
                    alarmExp = parser.parseExpression(alarmTriggerExpression);
                }
            }else{
                // The new text is parsed before it is recorded, so if parsing throws, the old text
                // stays and the next run attempts the new text again.
                ExpressionParser parser = new SpelExpressionParser();
                alarmExp = parser.parseExpression(threadPoolConfigurationProperties.getAlarmTriggerExpression());
                oldAlarmTriggerExpression = threadPoolConfigurationProperties.getAlarmTriggerExpression();
            }
        }

        ThreadMonitorDTO threadMonitorDTO = getCurrentData();
        log.info("【{}】线程池信息, 最大线程数: {}, 核心线程数: {}, 当前线程池大小: {}, 当前活动线程数: {}, 当前队列长度: {}/{}, 已完成任务个数: {}"
                , threadPoolConfigurationProperties.getThreadNamePrefix()
                , threadMonitorDTO.getMaxPoolSize()
                , threadMonitorDTO.getCorePoolSize()
                , threadMonitorDTO.getPoolSize()
                , threadMonitorDTO.getActiveCount()
                , threadMonitorDTO.getQueueSize()
                , threadMonitorDTO.getQueueCapacity()
                , threadMonitorDTO.getCompletedTaskCount());


        //先保存监控信息
        threadMonitorPersistService.save(threadMonitorDTO);

        // With no expression configured, a run ends after logging and saving.
        if(alarmExp == null){
            return;
        }

        // Each metric is bound as a SpEL variable, referenced with a leading '#', as in
        // "#queueSize >= #queueCapacity"; completedTaskCount is bound as a string.
        EvaluationContext context = new StandardEvaluationContext();
        context.setVariable("maxPoolSize", threadMonitorDTO.getMaxPoolSize());
        context.setVariable("corePoolSize", threadMonitorDTO.getCorePoolSize());
        context.setVariable("poolSize", threadMonitorDTO.getPoolSize());
        context.setVariable("activeCount", threadMonitorDTO.getActiveCount());
        context.setVariable("queueSize", threadMonitorDTO.getQueueSize());
        context.setVariable("queueCapacity", threadMonitorDTO.getQueueCapacity());
        context.setVariable("completedTaskCount", threadMonitorDTO.getCompletedTaskCount());

        // The expression's result is converted to Boolean and unboxed by the test below.
        Boolean value = alarmExp.getValue(context, Boolean.class);
        if(value){//如果触发了异常告警
            // The remark lists every metric as "name=value ; " pairs, for example "maxPoolSize=20
            // ; corePoolSize=5 ; ...", and is sent under the type "gcpaas-thread".
            StringBuffer remarkSb = new StringBuffer();
            remarkSb.append("maxPoolSize=" + threadMonitorDTO.getMaxPoolSize() + " ; ");
            remarkSb.append("corePoolSize=" + threadMonitorDTO.getCorePoolSize() + " ; ");
            remarkSb.append("poolSize=" + threadMonitorDTO.getPoolSize() + " ; ");
            remarkSb.append("activeCount=" + threadMonitorDTO.getActiveCount() + " ; ");
            remarkSb.append("queueSize=" + threadMonitorDTO.getQueueSize() + " ; ");
            remarkSb.append("queueCapacity=" + threadMonitorDTO.getQueueCapacity() + " ; ");
            remarkSb.append("completedTaskCount=" + threadMonitorDTO.getCompletedTaskCount() + " ; ");
            // At this point the recorded text always equals the configured text behind alarmExp,
            // so the alarm names the expression that fired.
            alarmService.alarm("gcpaas-thread", oldAlarmTriggerExpression, remarkSb.toString());
        }


    }

}
