/*
 * Periodically collects Druid's monitoring statistics and hands them to the persist service. Each
 * run of init reads six JSON stat pages from the Druid stat service, saves each under a short
 * category key, then resets all Druid counters.
 */
package com.solmeren.gcpaas.core.druid.task;

import com.alibaba.druid.stat.DruidStatManagerFacade;
import com.alibaba.druid.stat.DruidStatService;
import com.solmeren.gcpaas.core.druid.service.IDruidMonitorPersistService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Druid监控定时任务
 */
@Service
public class DruidMonitorTask {

    private static final Logger log = LoggerFactory.getLogger(DruidMonitorTask.class);

    @Resource
    private IDruidMonitorPersistService druidMonitorPersistService;

    /**
     * Runs on the named async executor. The delay comes from gcpaas.druid.monitorFixedDelay and
     * falls back to 300000 ms, so by default there are five minutes between the end of one run and
     * the start of the next.
     */
    @Async("gcpaasThreadPoolTaskExecutor")
    @Scheduled(fixedDelayString = "${gcpaas.druid.monitorFixedDelay:300000}")
    public void init() {
        // All six pages are read before anything is saved, so the whole set comes from one point
        // in time before the counters are reset.
        String datasource = DruidStatService.getInstance().service("/datasource.json");
        String sql = DruidStatService.getInstance().service("/sql.json");
        String wall = DruidStatService.getInstance().service("/wall.json");
        String weburi = DruidStatService.getInstance().service("/weburi.json");
        String webapp = DruidStatService.getInstance().service("/webapp.json");
        String spring = DruidStatService.getInstance().service("/spring.json");
        // Each key matches the page it was read from, such as "sql" for /sql.json, so stored
        // records can be told apart by category.
        druidMonitorPersistService.save("datasource", datasource);
        druidMonitorPersistService.save("sql", sql);
        druidMonitorPersistService.save("wall", wall);
        druidMonitorPersistService.save("weburi", weburi);
        druidMonitorPersistService.save("webapp", webapp);
        druidMonitorPersistService.save("spring", spring);
        // Runs after every save has returned, so the next run's snapshot counts only activity
        // since this reset. If a save throws, the reset is skipped and the counters keep
        // accumulating.
        DruidStatManagerFacade.getInstance().resetAll();
    }

}
