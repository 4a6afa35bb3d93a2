/*
 * Row model for table gcpaas_api_log_detail, storing request and response details as plain
 * strings: URL, method, headers, parameters, bodies and exception text. Lombok @Data generates the
 * accessors, and autoResultMap has MyBatis-Plus build a result map from these fields.
 */
package com.solmeren.gcpaas.api.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@TableName(value = "gcpaas_api_log_detail", autoResultMap = true)
public class ApiLogDetailEntity {
	
	/**
	 * Marks the primary key that BaseMapper's by-id methods use.
	 */
	@TableId
	@ApiModelProperty(notes = "主键")
	private String id;

    @ApiModelProperty(notes = "日志ID")
    private String logId;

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
