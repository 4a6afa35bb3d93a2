/*
 * Binds the gcpaas.thread settings and builds the gcpaasThreadPoolTaskExecutor bean from them. The
 * defaults are 10 core threads, 50 maximum threads, a queue of 1000 and the name prefix gcpaas-.
 * The alarm expression stays blank, meaning no alarm, unless it is configured.
 */
package com.solmeren.gcpaas.core.thread.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 线程池配置
 */
@Configuration
@ConfigurationProperties(prefix = "gcpaas.thread")
@Data
public class ThreadPoolConfigurationProperties {

    /**
     * 核心线程数
     */
    private Integer corePoolSize = 10;

    /**
     * 最大线程数
     */
    private Integer maxPoolSize = 50;

    /**
     * 任务队列容量
     */
    private Integer queueCapacity = 1000;

    /**
     * 线程名字前缀
     */
    private String threadNamePrefix = "gcpaas-";

    /**
     * 告警触发表达式
     */
    private String alarmTriggerExpression = "";

    /**
     * 平台异步任务线程池
     */
    @Bean("gcpaasThreadPoolTaskExecutor")
    public ThreadPoolTaskExecutor gcpaasThreadPoolTaskExecutor() {
        // The executor copies the field values when the bean is created, so later changes to these
        // fields do not resize it; threads beyond the core count start only once the queue of
        // queueCapacity tasks is full.
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(corePoolSize);
        executor.setMaxPoolSize(maxPoolSize);
        executor.setQueueCapacity(queueCapacity);
        executor.setThreadNamePrefix(threadNamePrefix);
        return executor;
    }
}
