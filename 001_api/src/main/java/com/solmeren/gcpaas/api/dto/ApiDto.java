/*
 * Carries the id of an API and the status to set when publishing it or taking it offline.
 */
package com.solmeren.gcpaas.api.dto;

import lombok.Data;

/**
 * 发布、下线参数
 */
@Data
public class ApiDto {

	private String id;

	private Integer status;
}
