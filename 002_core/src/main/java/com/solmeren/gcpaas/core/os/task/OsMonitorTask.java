/*
 * Reads operating system figures from the JVM's com.sun.management bean and from the file system
 * roots. On a fixed delay, 300000 ms unless gcpaas.os.monitorFixedDelay is set, it saves one such
 * reading through the persist service, running on the gcpaasThreadPoolTaskExecutor pool.
 */
package com.solmeren.gcpaas.core.os.task;

import com.solmeren.gcpaas.core.os.dto.OsMonitorDTO;
import com.solmeren.gcpaas.core.os.service.IOsMonitorPersistService;
import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;

import javax.annotation.Resource;

import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * 操作系统监控定时任务
 */
@Service
public class OsMonitorTask {

    @Resource
    private IOsMonitorPersistService osMonitorPersistService;

    public OsMonitorDTO getCurrentData() {
        // The cast needs a JVM whose platform bean implements the com.sun.management interface;
        // otherwise it throws ClassCastException.
        OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        OsMonitorDTO osMonitorDTO = new OsMonitorDTO();
        osMonitorDTO.setAvailableProcessors(os.getAvailableProcessors());
        // The load average is negative where the platform cannot supply it; CPU load is a fraction
        // from 0 to 1, or negative when unavailable.
        osMonitorDTO.setSystemLoadAverage(os.getSystemLoadAverage());
        osMonitorDTO.setSystemCpuLoad(os.getSystemCpuLoad());
        osMonitorDTO.setTotalPhysicalMemorySize(os.getTotalPhysicalMemorySize());
        osMonitorDTO.setFreePhysicalMemorySize(os.getFreePhysicalMemorySize());
        long totalDiskSpace = 0;
        long freeDiskSpace = 0;
        // Disk figures are summed over every file system root; roots of 100 GB and 50 GB, for
        // example, give 150 GB in total.
        for (File root : File.listRoots()) {
            totalDiskSpace += root.getTotalSpace();
            freeDiskSpace += root.getFreeSpace();
        }
        osMonitorDTO.setTotalDiskSpace(totalDiskSpace);
        osMonitorDTO.setFreeDiskSpace(freeDiskSpace);
        return osMonitorDTO;
    }

    /**
     * 定时采集操作系统信息并保存
     */
    @Async("gcpaasThreadPoolTaskExecutor")
    @Scheduled(fixedDelayString = "${gcpaas.os.monitorFixedDelay:300000}")
    public void init() {
        osMonitorPersistService.save(getCurrentData());
    }
}
