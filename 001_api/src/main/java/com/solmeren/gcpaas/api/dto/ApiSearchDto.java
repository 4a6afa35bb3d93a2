/*
 * Holds the conditions for paging API definitions within one group, with the page number and size.
 */
package com.solmeren.gcpaas.api.dto;

import lombok.Data;

/**
 * API分页查询条件
 */
@Data
public class ApiSearchDto {

	private String groupId;

	private Integer current;

	private Integer size;
}
