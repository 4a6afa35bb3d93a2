/*
 * Stores Druid monitoring records as log events and reads them back through the inherited
 * LogbackFileService. Real-time data is the exception: it comes straight from Druid's
 * DruidStatService and is parsed from JSON.
 */
package com.solmeren.gcpaas.core.druid.service.impl;

import com.alibaba.druid.stat.DruidStatService;
import com.solmeren.gcpaas.core.druid.service.IDruidMonitorPersistService;
import com.solmeren.gcpaas.core.dto.LogSearchDTO;
import com.solmeren.gcpaas.core.json.JSON;
import com.solmeren.gcpaas.core.service.LogbackFileService;
import com.solmeren.gcpaas.core.vo.LogSummaryVO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Service;

/**
 * druid数据持久化处理
 */
@Service
public class DruidMonitorPersistToFileServiceImpl extends LogbackFileService implements IDruidMonitorPersistService {

    private static final Logger log = LoggerFactory.getLogger(DruidMonitorPersistToFileServiceImpl.class);

    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void save(String type, String content) {
        // The type and logId MDC entries attach to the single log.info event below and are removed
        // after it, so later events on this thread do not carry them.
        MDC.put("type", type);
        // The id is the day formatted as yyyy-MM-dd, then an underscore, then a random UUID.
        String logId = SDF.format(new Date()) + "_" + UUID.randomUUID().toString();
        MDC.put("logId", logId);
        log.info(content);
        MDC.remove("type");
        MDC.remove("logId");
    }

    @Override
    public Map<String, Object> getLogDetailById(String type, String logId) {
        String mapStr = super.getLogById(type, logId);
        return JSON.parseObject(mapStr, Map.class);
    }

    @Override
    public List<LogSummaryVO> getLogSummary(String type, LogSearchDTO searchDTO) {
        return super.getLogSummary(type, searchDTO);
    }


    @Override
    public Map<String, Object> getRealTimeLogDetailByType(String type) {
        if (StringUtils.isBlank(type)) {
            throw new IllegalStateException("type参数异常");
        }
        // A type of "sql" yields the path "/sql.json", which DruidStatService.service answers with
        // a JSON string that is parsed into a Map.
        String url = "/"+type+".json";
        String result =  DruidStatService.getInstance().service(url);
        return JSON.parseObject(result, Map.class);
    }
}
