/*
 * Stores thread-pool snapshots as log lines and reads them back as records. save tags each entry
 * through MDC with type "thread" and a generated id, then logs the snapshot's JSON. getLogList
 * fetches the matching "thread" content through the inherited reader and cuts each line at fixed
 * offsets into a timestamp, that id and the JSON payload.
 */
package com.solmeren.gcpaas.core.thread.service.impl;

import com.solmeren.gcpaas.core.dto.LogSearchDTO;
import com.solmeren.gcpaas.core.json.JSON;
import com.solmeren.gcpaas.core.service.LogbackFileService;
import com.solmeren.gcpaas.core.thread.dto.ThreadMonitorDTO;
import com.solmeren.gcpaas.core.thread.service.IThreadMonitorPersistService;
import com.solmeren.gcpaas.core.thread.vo.ThreadMonitorVo;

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
public class ThreadMonitorPersistToFileServiceImpl extends LogbackFileService implements IThreadMonitorPersistService {

    private static final Logger log = LoggerFactory.getLogger(ThreadMonitorPersistToFileServiceImpl.class);

    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void save(ThreadMonitorDTO threadMonitorDTO) {
        MDC.put("type", "thread");
        // The id is the date (10 chars), an underscore and a 36-char UUID, 47 chars in all, which
        // is the width getLogList cuts out.
        String logId = SDF.format(new Date()) + "_" + UUID.randomUUID().toString();
        MDC.put("logId", logId);
        log.info(threadMonitorDTO.toString());
        // The keys are removed after logging, so later log calls on this thread are not tagged as
        // monitor entries.
        MDC.remove("type");
        MDC.remove("logId");
    }

    @Override
    public List<ThreadMonitorVo> getLogList(LogSearchDTO searchDTO) {
        List<ThreadMonitorVo> list = new ArrayList<>();
        String monitorData  = super.getLogContent("thread", searchDTO);
        if(StringUtils.isBlank(monitorData)) {
            return new ArrayList<>();
        }
        String[] lineList = monitorData.split("\n");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (String line : lineList) {
            // The offsets come from the lengths of sample strings: the timestamp is chars 0 to 19,
            // the id is chars 31 to 78, and the JSON starts at 78.
            String createDateStr = line.substring(0, "2023-06-29 10:46:20".length());
            int startIndex = "2023-06-29 10:46:20.074 thread ".length();
            int endIndex = startIndex + "2023-06-29_7d607ab0-1414-4460-aee4-805cd6ec1d71".length();
            String id = line.substring(startIndex, endIndex);
            String jsonStr = line.substring(("2023-06-29 10:46:20.074 thread 2023-06-29_7d607ab0-1414-4460-aee4-805cd6ec1d71").length());
            ThreadMonitorVo vo = JSON.parseObject(jsonStr, ThreadMonitorVo.class);
            try {
                vo.setCreateDate(dateFormat.parse(createDateStr));
            } catch (ParseException e) {
                // A single timestamp that cannot be parsed aborts the whole listing.
                throw new RuntimeException(e);
            }
            vo.setId(id);
            list.add(vo);
        }
        return list;
    }
}
