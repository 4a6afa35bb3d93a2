package com.solmeren.gcpaas.core.druid.service;

import com.solmeren.gcpaas.core.dto.LogSearchDTO;
import com.solmeren.gcpaas.core.vo.LogSummaryVO;

import java.util.List;
import java.util.Map;

/**
 * druid数据持久化 service
 */

public interface IDruidMonitorPersistService {


    /**
     * 持久化存储
     * @param type
     * @param content
     */
    void save(String type, String content);


    /**
     * 根据id和类型查询
     * @param type
     * @param logId
     * @return
     */
    Map<String, Object> getLogDetailById(String type, String logId);

    /**
     * 查询记录概览
     * @param type
     * @param searchDTO
     * @return
     */
    List<LogSummaryVO> getLogSummary(String type, LogSearchDTO searchDTO);

    /**
     * 获取实时监控数据
     * @param type
     * @return
     */
    Map<String, Object> getRealTimeLogDetailByType(String type);
}
