/*
 * Joins one call log row with the recorded HTTP exchange for the log detail view. The inherited
 * fields come from ApiLogEntity, and the added ones hold the request URL, method, headers,
 * parameters and body, the response headers and body, and any exception text.
 */
package com.solmeren.gcpaas.api.dto;

import com.solmeren.gcpaas.api.entity.ApiLogEntity;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A call log with its detail; each entity takes the properties whose names it shares.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ApiLogDetailDTO extends ApiLogEntity {

	@ApiModelProperty(notes = "请求URL")
	private String reqUrl;

	@ApiModelProperty(notes = "请求方法")
	private String reqMethod;

	@ApiModelProperty(notes = "请求头")
	private String reqHeader;

	@ApiModelProperty(notes = "请求参数")
	private String reqParams;

	@ApiModelProperty(notes = "请求报文")
	private String reqBody;

	@ApiModelProperty(notes = "响应头")
	private String respHeader;

	@ApiModelProperty(notes = "响应报文")
	private String respBody;

	@ApiModelProperty(notes = "异常信息")
	private String exception;
}
