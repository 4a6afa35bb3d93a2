/*
 * Storage contract for HTTP pool samples: save records one reading, and getLogList returns the
 * stored readings that match the criteria, each with its id and creation time.
 */
package com.solmeren.gcpaas.core.http.service;

import com.solmeren.gcpaas.core.dto.LogSearchDTO;
import com.solmeren.gcpaas.core.http.dto.HttpMonitorDTO;
import com.solmeren.gcpaas.core.http.vo.HttpMonitorVo;

import java.util.List;

/**
 * HTTP连接池监控数据持久化
 */
public interface IHttpMonitorPersistService {

    void save(HttpMonitorDTO httpMonitorDTO);

    List<HttpMonitorVo> getLogList(LogSearchDTO searchDTO);
}
