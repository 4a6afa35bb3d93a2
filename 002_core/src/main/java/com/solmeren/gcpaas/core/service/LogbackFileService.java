/*
 * Finds the log directory by reflecting into Logback's logger internals, then answers queries by
 * running awk through /bin/sh over a daily file, monitor/<yyyy-MM-dd>.0.log, under that directory.
 * Each line is read as whitespace-separated fields: $1 date, $2 time, $3 type, $4 log id, then the
 * payload. getLogById returns one entry's JSON. getLogSummary returns date-time and id pairs, and
 * getLogContent returns whole matching lines. The last two share the same bound checks and default
 * window, and each reads only one day's file.
 */
package com.solmeren.gcpaas.core.service;

import ch.qos.logback.core.Appender;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.spi.AppenderAttachableImpl;
import ch.qos.logback.core.util.COWArrayList;

import com.solmeren.gcpaas.core.dto.LogSearchDTO;
import com.solmeren.gcpaas.core.utils.ShellUtil;
import com.solmeren.gcpaas.core.vo.LogSummaryVO;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * @Description 获取当前logback配置的日志路径，并按条件查询日志
 */
public abstract class LogbackFileService {
    private final static Logger log = LoggerFactory.getLogger(LogbackFileService.class);
    private final static FastDateFormat SDF = FastDateFormat.getInstance("yyyy-MM-dd");
    private final static FastDateFormat SDF_TIME = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");
    /**
     * Static cache shared by every subclass. It is empty until the first getFilePath call resolves
     * it, and it is never reset after that.
     */
    private static String LOG_FILE_PATH = "";

    /**
     * Walks up from this class's logger through its parents until one has a non-null aai appender
     * holder. It takes the first appender there as a RollingFileAppender and returns the directory
     * of that appender's active file.
     */
    public String getFilePath() {
        if (StringUtils.isNotBlank(LOG_FILE_PATH)) {
            return LOG_FILE_PATH;
        }
        // The field is looked up once on the Logback Logger class and reused on parent loggers,
        // which are the same class.
        Field aaiField = ReflectionUtils.findField(log.getClass(), "aai");
        aaiField.setAccessible(true);
        // 获取Logger中的成员属性aai
        AppenderAttachableImpl aai = (AppenderAttachableImpl) ReflectionUtils.getField(aaiField, log);

        ch.qos.logback.classic.Logger currentLogger = (ch.qos.logback.classic.Logger) log;
        // Each pass reads one parent's aai. currentLogger moves up only when that parent also has
        // none.
        while (aai == null) {
            Field parentField = ReflectionUtils.findField(currentLogger.getClass(), "parent");
            parentField.setAccessible(true);
            ch.qos.logback.classic.Logger parentLogger = (ch.qos.logback.classic.Logger) ReflectionUtils.getField(parentField, currentLogger);
            aai = (AppenderAttachableImpl) ReflectionUtils.getField(aaiField, parentLogger);
            // 父Logger也没有，往上一层
            if (aai == null) {
                currentLogger = parentLogger;
            }
        }
        // appenderList
        Field appenderListField = ReflectionUtils.findField(AppenderAttachableImpl.class, "appenderList");
        appenderListField.setAccessible(true);
        COWArrayList<Appender<RollingFileAppender>> appenderList = (COWArrayList)ReflectionUtils.getField(appenderListField, aai);
        // Only index 0 is used, so the directory comes from the first attached appender.
        Appender<RollingFileAppender> appender = appenderList.get(0);
        // 获取FileAppender并获取当前活动的日志文件
        Field currentlyActiveFileField = ReflectionUtils.findField(RollingFileAppender.class, "currentlyActiveFile");
        currentlyActiveFileField.setAccessible(true);

        File currentlyActiveFile  = (File)ReflectionUtils.getField(currentlyActiveFileField, appender);
        LOG_FILE_PATH = currentlyActiveFile.getParentFile().getAbsolutePath();
        return LOG_FILE_PATH;
    }

    /**
     * Validates the id's shape, then reads the file for the id's own date. The call fails if no
     * line matches or the match holds no "{".
     */
    public String getLogById(String type, String logId) {
        String[] logIdArr = logId.split("_");
        try {
            // Example: "2023-06-29_a_b" splits into three parts and is rejected.
            if (logIdArr.length != 2) {
                throw new RuntimeException("日志ID非法");
            }
            // yyyy-MM-dd
            Date date = SDF.parse(logIdArr[0]);
            // 日期部分必须完全符合格式，避免多余字符进入shell命令
            if (!SDF.format(date).equals(logIdArr[0])) {
                throw new RuntimeException("日志ID非法");
            }
            // uuid
            UUID.fromString(logIdArr[1]);
        } catch (ParseException e) {
            log.error("日志ID非法: {}", logId);
            throw new RuntimeException(e);
        }
        String logFileName = getFilePath() + File.separator + "monitor" + File.separator + logIdArr[0] + ".0.log";
        List<String> cmdList = new ArrayList<>();
        cmdList.add("/bin/sh");
        cmdList.add("-c");
        // awk compares fields 3 and 4 to type and logId as strings and prints every whole matching
        // line.
        cmdList.add("awk  '$3==\"" + type + "\" && $4==\"" + logId + "\"' " + logFileName);
        try {
            String result = ShellUtil.exec(cmdList);
            if (StringUtils.isBlank(result)) {
                throw new RuntimeException("日志ID不存在");
            }
            // The JSON payload is taken to start at the first "{" in the output.
            int startIndex = result.indexOf("{");
            if (startIndex < 0) {
                throw new RuntimeException("日志ID不存在");
            }
            return result.substring(startIndex);
        } catch (Exception e) {
            log.error("执行命令失败: {}", cmdList);
            throw new RuntimeException(e);
        }
    }

    public List<LogSummaryVO> getLogSummary(String type, LogSearchDTO searchDTO) {
        List<LogSummaryVO> list = new ArrayList<>();
        try {
            // When both bounds are given, they must fall on the same calendar day, and start must
            // be strictly earlier; equal times are rejected.
            if (searchDTO.getStartDate() != null && searchDTO.getEndDate() != null) {
                // 查询开始日期和结束日期不是同一天
                if (!SDF.format(searchDTO.getStartDate()).equals(SDF.format(searchDTO.getEndDate()))) {
                    throw new IllegalStateException("不允许跨天查询");
                }
                // 查询开始时间大于结束时间
                if (searchDTO.getStartDate().getTime() >= searchDTO.getEndDate().getTime()) {
                    throw new IllegalStateException("开始时间不能大于结束时间");
                }
            }
            // With no bounds the start is set one hour back, but not before midnight, which changes
            // the caller's DTO. At 00:30 this reads today's file from 00:00 on.
            if (searchDTO.getStartDate() == null && searchDTO.getEndDate() == null) {
                // 默认查询最近1小时
                searchDTO.setStartDate(ObjectUtils.max(new Date(System.currentTimeMillis() - 1 * 60 * 60 * 1000), DateUtils.truncate(new Date(), Calendar.DATE)));
            }
            // The file is chosen by the start date, else the end date. After the default above, a
            // null start implies a non-null end.
            String logDay = "";
            if (searchDTO.getStartDate() != null) {
                logDay = SDF.format(searchDTO.getStartDate());
            }
            if (StringUtils.isBlank(logDay)) {
                logDay = SDF.format(searchDTO.getEndDate());
            }
            String logFileName = getFilePath() + File.separator + "monitor" + File.separator + logDay + ".0.log";
            List<String> cmdList = new ArrayList<>();
            cmdList.add("/bin/sh");
            cmdList.add("-c");
            if (searchDTO.getEndDate() == null) {
                // 只筛选开始时间
                String startDateStr = SDF_TIME.format(searchDTO.getStartDate()).split(" ")[1];
                // Output lines take the form "date time|logId".
                cmdList.add("awk  '$2>=\"" + startDateStr + "\" && $3==\"" + type+"\" {print $1\" \"$2\"|\"$4}' " + logFileName);
            } else if (searchDTO.getStartDate() == null) {
                // 只筛选结束时间
                String endDateStr = SDF_TIME.format(searchDTO.getEndDate()).split(" ")[1];
                // With "<=", an end of "14:05:00" excludes "14:05:00.123", because the longer
                // string sorts after its prefix.
                cmdList.add("awk  '$2<=\"" + endDateStr + "\" && $3==\"" + type+"\" {print $1\" \"$2\"|\"$4}' " + logFileName);
            } else {
                // 筛选区间
                String startDateStr = SDF_TIME.format(searchDTO.getStartDate()).split(" ")[1];
                String endDateStr = SDF_TIME.format(searchDTO.getEndDate()).split(" ")[1];
                // The interval includes the start and excludes the end.
                cmdList.add("awk  '$2 >= \"" + startDateStr + "\"  &&  $2<\"" + endDateStr + "\" && $3==\"" + type+"\" {print $1\" \"$2\"|\"$4}' " + logFileName);
            }
            String result = ShellUtil.exec(cmdList);
            if (StringUtils.isBlank(result)) {
                return list;
            }
            String[] lineList =  result.split("\n");
            // 日期 时间|logId
            for (String line : lineList) {
                // "|" is escaped because split takes a regex. arr[0] is "date time" and arr[1] is
                // the log id.
                String[] arr = line.split("\\|");
                LogSummaryVO summaryVO = new LogSummaryVO();
                summaryVO.setDate(arr[0]);
                summaryVO.setLogId(arr[1]);
                list.add(summaryVO);
            }
            return list;
        } catch (Exception e) {
            // Every failure, including the two bound checks, reaches the caller as a
            // RuntimeException.
            log.error("查询日志失败:{}",e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same checks, default window and file choice as getLogSummary. Its awk program has
     * no print action, so whole matching lines are returned as one newline-separated string.
     */
    public String getLogContent(String type, LogSearchDTO searchDTO) {
        List<String> list = new ArrayList<>();
        try {
            if (searchDTO.getStartDate() != null && searchDTO.getEndDate() != null) {
                // 查询开始日期和结束日期不是同一天
                if (!SDF.format(searchDTO.getStartDate()).equals(SDF.format(searchDTO.getEndDate()))) {
                    throw new IllegalStateException("不允许跨天查询");
                }
                // 查询开始时间大于结束时间
                if (searchDTO.getStartDate().getTime() >= searchDTO.getEndDate().getTime()) {
                    throw new IllegalStateException("开始时间不能大于结束时间");
                }
            }
            if (searchDTO.getStartDate() == null && searchDTO.getEndDate() == null) {
                // 默认查询最近1小时
                searchDTO.setStartDate(ObjectUtils.max(new Date(System.currentTimeMillis() - 1 * 60 * 60 * 1000), DateUtils.truncate(new Date(), Calendar.DATE)));
            }
            String logDay = "";
            if (searchDTO.getStartDate() != null) {
                logDay = SDF.format(searchDTO.getStartDate());
            }
            if (StringUtils.isBlank(logDay)) {
                logDay = SDF.format(searchDTO.getEndDate());
            }
            String logFileName = getFilePath() + File.separator + "monitor" + File.separator + logDay + ".0.log";
            List<String> cmdList = new ArrayList<>();
            cmdList.add("/bin/sh");
            cmdList.add("-c");
            if (searchDTO.getEndDate() == null) {
                // 只筛选开始时间
                String startDateStr = SDF_TIME.format(searchDTO.getStartDate()).split(" ")[1];
                cmdList.add("awk  '$2>=\"" + startDateStr + "\" && $3==\"" + type+"\"' " + logFileName);
            } else if (searchDTO.getStartDate() == null) {
                // 只筛选结束时间
                String endDateStr = SDF_TIME.format(searchDTO.getEndDate()).split(" ")[1];
                cmdList.add("awk  '$2<=\"" + endDateStr + "\" && $3==\"" + type+"\"' " + logFileName);
            } else {
                // 筛选区间
                String startDateStr = SDF_TIME.format(searchDTO.getStartDate()).split(" ")[1];
                String endDateStr = SDF_TIME.format(searchDTO.getEndDate()).split(" ")[1];
                cmdList.add("awk  '$2 >= \"" + startDateStr + "\"  &&  $2<\"" + endDateStr + "\" && $3==\"" + type+"\"' " + logFileName);
            }
            String result = ShellUtil.exec(cmdList);
            if (StringUtils.isBlank(result)) {
                // Returns null rather than an empty string when nothing matches, so callers must
                // check for null.
                return null;
            }
            return result;
        } catch (Exception e) {
            log.error("查询日志失败:{}",e);
            throw new RuntimeException(e);
        }
    }
}
