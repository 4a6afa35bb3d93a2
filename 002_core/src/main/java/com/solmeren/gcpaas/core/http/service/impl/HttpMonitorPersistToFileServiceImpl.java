/*
 * Persists HTTP pool samples as log lines and reads them back. save writes one JSON line, tagged
 * through MDC with type http and a log id made of the day and a UUID. getLogList takes the
 * matching text from the inherited getLogContent and splits each line into date, time, type, id
 * and JSON to rebuild the records.
 */
package com.solmeren.gcpaas.core.http.service.impl;

import com.solmeren.gcpaas.core.dto.LogSearchDTO;
import com.solmeren.gcpaas.core.http.dto.HttpMonitorDTO;
import com.solmeren.gcpaas.core.http.service.IHttpMonitorPersistService;
import com.solmeren.gcpaas.core.http.vo.HttpMonitorVo;
import com.solmeren.gcpaas.core.json.JSON;
import com.solmeren.gcpaas.core.service.LogbackFileService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Service;

@Service
public class HttpMonitorPersistToFileServiceImpl extends LogbackFileService implements IHttpMonitorPersistService {

    private static final Logger log = LoggerFactory.getLogger(HttpMonitorPersistToFileServiceImpl.class);

    /**
     * Day prefix of each log id, so every id starts with the day it was logged.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void save(HttpMonitorDTO httpMonitorDTO) {
        // The MDC keys tag only this log call; they are removed right afterwards so that later log
        // lines on the same thread do not carry them.
        MDC.put("type", "http");
        MDC.put("logId", SDF.format(new Date()) + "_" + UUID.randomUUID());
        log.info(JSON.toJSONString(httpMonitorDTO));
        MDC.remove("type");
        MDC.remove("logId");
    }

    @Override
    public List<HttpMonitorVo> getLogList(LogSearchDTO searchDTO) {
        List<HttpMonitorVo> list = new ArrayList<>();
        String monitorData = super.getLogContent("http", searchDTO);
        if (StringUtils.isBlank(monitorData)) {
            return list;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (String line : monitorData.split("\n")) {
            // 日期 时间 类型 日志ID json
            String[] fields = line.split(" ", 5);
            HttpMonitorVo vo = JSON.parseObject(fields[4], HttpMonitorVo.class);
            try {
                vo.setCreateDate(dateFormat.parse(fields[0] + " " + fields[1]));
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            vo.setId(fields[3]);
            list.add(vo);
        }
        return list;
    }
}
