/*
 * Snapshot of processor, load, memory and disk figures, with memory and disk in bytes; toString
 * renders the snapshot as JSON through the shared mapper rather than Lombok's field listing.
 */
package com.solmeren.gcpaas.core.os.dto;

import com.solmeren.gcpaas.core.json.JSON;

import lombok.Data;

/**
 * 操作系统监控指标
 */
@Data
public class OsMonitorDTO {

    /**
     * 处理器个数
     */
    private Integer availableProcessors;

    /**
     * 最近一分钟的系统平均负载
     */
    private Double systemLoadAverage;

    /**
     * 系统CPU使用率
     */
    private Double systemCpuLoad;

    /**
     * 物理内存总量，单位字节
     */
    private Long totalPhysicalMemorySize;

    /**
     * 空闲物理内存，单位字节
     */
    private Long freePhysicalMemorySize;

    /**
     * 磁盘总量，单位字节
     */
    private Long totalDiskSpace;

    /**
     * 磁盘空闲量，单位字节
     */
    private Long freeDiskSpace;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
