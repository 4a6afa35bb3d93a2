package com.solmeren.gcpaas.core.thread.service;

import com.solmeren.gcpaas.core.dto.LogSearchDTO;
import com.solmeren.gcpaas.core.thread.dto.ThreadMonitorDTO;
import com.solmeren.gcpaas.core.thread.vo.ThreadMonitorVo;

import java.util.List;

/**
 * 线程池监控数据持久化
 *
 */
public interface IThreadMonitorPersistService {

	/**
	 * 保存线程池监控数据
	 * @param threadMonitorDTO 数据
	 */
	void save(ThreadMonitorDTO threadMonitorDTO);

	/**
	 * 分页条件查询线程池监控记录数据
	 * @param searchDTO 筛选条件
	 * @return ThreadMonitorVo
	 */
	List<ThreadMonitorVo> getLogList(LogSearchDTO searchDTO);
}
