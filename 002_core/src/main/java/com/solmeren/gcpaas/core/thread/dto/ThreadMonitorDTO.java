/*
 * Carries one snapshot of a thread pool's sizes, queue state, completed-task count and thread-name
 * prefix; Lombok @Data supplies the accessors, while toString is written by hand.
 */
package com.solmeren.gcpaas.core.thread.dto;

import lombok.Data;

/**
 * 线程池监控指标
 *
 */
@Data
public class ThreadMonitorDTO {

	/**
	 * 线程池中允许的最大线程数
	 */
	private Integer maxPoolSize;

	/**
	 * 线程池核心线程数
	 */
	private Integer corePoolSize;

	/**
	 * 线程池当前线程数
	 */
	private Integer poolSize;

	/**
	 * 线程池中正在执行任务的线程数量
	 */
	private Integer activeCount;

	/**
	 * 任务队列当前大小
	 */
	private Integer queueSize;

	/**
	 * 任务队列容量（阻塞队列）
	 */
	private Integer queueCapacity;

	/**
	 * 线程池执行完成的任务数量
	 */
	private String completedTaskCount;

	/**
	 * 线程池名字前缀
	 */
	private String threadNamePrefix;

    /**
     * Builds JSON text in place of Lombok's format, because the file persister logs this text and
     * later parses it back as ThreadMonitorVo; the numbers and completedTaskCount are written
     * unquoted, and only threadNamePrefix is put in quotes.
     */
    @Override
    public String toString() {
        return "{" +
                "\"maxPoolSize\":" + maxPoolSize +
                ",\"corePoolSize\":" + corePoolSize +
                ",\"poolSize\":" + poolSize +
                ",\"activeCount\":" + activeCount +
                ",\"queueSize\":" + queueSize +
                ",\"queueCapacity\":" + queueCapacity +
                ",\"completedTaskCount\":" + completedTaskCount +
                ",\"threadNamePrefix\":" + "\"" + threadNamePrefix + "\"" +
                '}';
    }
}
