/*
 * Binds settings under "gcpaas.log" into a map from path patterns to labels, seeded with four
 * monitor defaults that configured entries add to or override.
 */
package com.solmeren.gcpaas.core.log;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 日志配置文件
 */
@Configuration
@ConfigurationProperties("gcpaas.log")
@Slf4j
@Data
public class LogConfigurationProperties {
    /**
     * 路径表达式模式映射表
     */
    private Map<String, String> pathPatternMap = getDefaultPathPatternMap();
    /**
     * Returns a new map on each call, so the field initializer and the setter never share one
     * instance.
     */
    private Map<String, String> getDefaultPathPatternMap() {
        Map<String, String> defaultPathPatternMap = new HashMap<>();
        defaultPathPatternMap.put("/gcpaas/jvmMonitor/**", "jvm监控");
        defaultPathPatternMap.put("/gcpaas/httpMonitor/**", "http监控");
        defaultPathPatternMap.put("/gcpaas/threadMonitor/**", "thread监控");
        defaultPathPatternMap.put("/gcpaas/druidMonitor/**", "druid监控");
        return defaultPathPatternMap;
    }
    public void setPathPatternMap(Map<String, String> pathPatternMap) {
        // A null map resets the field to the four defaults instead of storing null.
        if (pathPatternMap == null) {
            this.pathPatternMap = getDefaultPathPatternMap();
            return;
        }
        Map<String, String> defaultPathPatternMap = getDefaultPathPatternMap();
        // Configured entries go in after the defaults, so a configured key equal to a default
        // pattern replaces its label, while other defaults stay.
        defaultPathPatternMap.putAll(pathPatternMap);
        this.pathPatternMap = defaultPathPatternMap;
    }

}
