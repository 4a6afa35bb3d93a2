/*
 * Writes each OS monitor snapshot as one log line and rebuilds snapshots from lines read back.
 * save tags the line through MDC with type "os" and an id made of the current date, an underscore
 * and a random UUID. getLogList passes the search to the inherited getLogContent, which filters on
 * those tags with awk. It then cuts each returned line at fixed offsets into a timestamp, an id
 * and a JSON payload. The offsets hold only for lines laid out like the sample comment below.
 */
package com.solmeren.gcpaas.core.os.service.impl;

import com.solmeren.gcpaas.core.dto.LogSearchDTO;
import com.solmeren.gcpaas.core.json.JSON;
import com.solmeren.gcpaas.core.os.dto.OsMonitorDTO;
import com.solmeren.gcpaas.core.os.service.IOsMonitorPersistService;
import com.solmeren.gcpaas.core.os.vo.OsMonitorVo;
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
public class OsMonitorPersistToFileServiceImpl extends LogbackFileService implements IOsMonitorPersistService {

    private final static Logger log = LoggerFactory.getLogger(OsMonitorPersistToFileServiceImpl.class);
    /**
     * Used only for the date prefix of the log id, which must match the yyyy-MM-dd check in
     * getLogById.
     */
    private final static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");
    @Override
    public void save(OsMonitorDTO osMonitorDTO) {
        // MDC values are thread-local, and the base class's awk filters expect them as the third
        // and fourth fields. Removing both after the call keeps them off later log lines from this
        // thread.
        MDC.put("type", "os");
        // Example: "2023-06-29_" followed by a 36-character UUID. UUIDs hold only hex digits and
        // hyphens, so splitting on "_" later yields exactly two parts.
        String logId=(SDF.format(new Date()) + "_" + UUID.randomUUID().toString());
        MDC.put("logId", logId);
        log.info(osMonitorDTO.toString());
        MDC.remove("type");
        MDC.remove("logId");
    }

    @Override
    public List<OsMonitorVo> getLogList(LogSearchDTO searchDTO) {
        List<OsMonitorVo> list = new ArrayList<>();
        String monitorData = super.getLogContent("os", searchDTO);
        // getLogContent returns null when awk prints nothing; isBlank covers null as well as
        // whitespace.
        if (StringUtils.isBlank(monitorData)) {
            return new ArrayList<>();
        }
        String[] lineList =  monitorData.split("\n");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (String line : lineList) {
            //2023-06-29 17:28:39.225 os 2023-06-29_61e3a6d2-eb06-44cf-8ca1-d9a720814b84
            String createDateStr = line.substring(0, "2023-06-29 17:28:39".length());
            // 23 characters of timestamp, a space, "os" and a space give 27.
            int startIndex ="2023-06-29 17:28:39.225 os " .length();
            // The id is 11 date characters plus a 36-character UUID, so endIndex is 27 + 47 = 74.
            int endIndex =startIndex+ "2023-06-29_61e3a6d2-eb06-44cf-8ca1-d9a720814b84".length();
            String id = line.substring(startIndex, endIndex);
            // The payload is everything from offset 74 to the end of the line.
            String jsonStr = line.substring("2023-06-29 17:28:39.225 os 2023-06-29_61e3a6d2-eb06-44cf-8ca1-d9a720814b84" .length());
            OsMonitorVo vo  =  JSON.parseObject(jsonStr, OsMonitorVo.class);
            try {
                // One unparsable timestamp aborts the whole list rather than skipping that line.
                vo.setCreateDate(dateFormat.parse(createDateStr));
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            // Carries the log id so a single entry can later be fetched with getLogById.
            vo.setId(id);
            list.add(vo);
        }
        return list;
    }
}
