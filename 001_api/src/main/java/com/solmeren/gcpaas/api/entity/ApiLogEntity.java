/*
 * Maps one row of gcpaas_api_log, the summary of one API call: which API was called, how long it
 * took, the client and server addresses, when the request came in, and whether it succeeded.
 * ApiLogDetailDTO extends this type with the recorded request and response.
 */
package com.solmeren.gcpaas.api.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;

/**
 * One row of gcpaas_api_log; its detail lies in gcpaas_api_log_detail under the same log id.
 */
@Data
@TableName("gcpaas_api_log")
public class ApiLogEntity {

	@TableId
	@ApiModelProperty(notes = "主键")
	private String id;

	@ApiModelProperty(notes = "API ID")
	private String apiId;

	/**
	 * The API name is kept on the log row itself, and the log search matches its key against this
	 * name.
	 */
	@ApiModelProperty(notes = "API名称")
	private String apiName;

	@ApiModelProperty(notes = "耗时，单位毫秒")
	private Long elapsedTime;

	@ApiModelProperty(notes = "客户端IP")
	private String ip;

	@ApiModelProperty(notes = "服务器IP")
	private String serverIp;

	@ApiModelProperty(notes = "请求时间")
	private Date requestTime;

	@ApiModelProperty(notes = "状态，1：成功，0：失败")
	private Integer status;

	@ApiModelProperty(notes = "创建时间")
	private Date createDate;
}
