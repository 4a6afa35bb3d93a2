/*
 * Holds the conditions for paging call logs: a name key, a time window given as formatted strings,
 * the call status, and the page number and size.
 */
package com.solmeren.gcpaas.api.dto;

import lombok.Data;

/**
 * API调用日志分页查询条件
 */
@Data
public class ApiLogSearchDto {

	/**
	 * API名称
	 */
	private String searchKey;

	/**
	 * 开始时间，yyyy-MM-dd HH:mm:ss
	 */
	private String startTime;

	/**
	 * 结束时间，yyyy-MM-dd HH:mm:ss
	 */
	private String endTime;

	private Integer status;

	private Integer current;

	private Integer size;
}
