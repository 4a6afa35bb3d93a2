/*
 * Maps one row of the gcpaas_api table, an API definition whose Groovy script answers calls. Its
 * validation groups set what each operation needs: Insert requires name, path and request method,
 * and Update also requires the id.
 */
package com.solmeren.gcpaas.api.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.solmeren.gcpaas.core.validator.group.Insert;
import com.solmeren.gcpaas.core.validator.group.Update;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * One row of gcpaas_api: an API definition with its Groovy script.
 */
@Data
@TableName("gcpaas_api")
public class ApiEntity {

	/**
	 * The id is checked only under the Update group, so a new API can be validated for insert
	 * without one.
	 */
	@TableId
	@NotBlank(message = "ID不能为空", groups = Update.class)
	@ApiModelProperty(notes = "主键")
	private String id;

	@NotBlank(message = "名称不能为空", groups = {Insert.class, Update.class})
	@ApiModelProperty(notes = "名称")
	private String name;

	@NotBlank(message = "地址不能为空", groups = {Insert.class, Update.class})
	@ApiModelProperty(notes = "地址")
	private String path;

	@ApiModelProperty(notes = "分组ID")
	private String groupId;

	@NotBlank(message = "请求方法不能为空", groups = {Insert.class, Update.class})
	@ApiModelProperty(notes = "请求方法")
	private String requestMethod;

	/**
	 * Status 1 marks the API as published; the publish request sets this field.
	 */
	@ApiModelProperty(notes = "状态，1：已发布")
	private Integer status;

	/**
	 * The auth method takes the values "none" or "AK/SK", and appId and appSecret belong to the
	 * AK/SK method.
	 */
	@ApiModelProperty(notes = "认证方式：none、AK/SK")
	private String authMethod;

	@ApiModelProperty(notes = "AppId")
	private String appId;

	@ApiModelProperty(notes = "AppSecret")
	private String appSecret;

	@ApiModelProperty(notes = "Groovy脚本")
	private String groovyScript;

	/**
	 * Uses 1 or 0 to say whether calls of this API are stored as logs.
	 */
	@ApiModelProperty(notes = "是否持久化日志，1：是，0：否")
	private Integer persistentLog;

	@ApiModelProperty(notes = "调用手册")
	private String invokeManual;

	@ApiModelProperty(notes = "创建时间")
	private Date createDate;

	@ApiModelProperty(notes = "更新时间")
	private Date updateDate;
}
