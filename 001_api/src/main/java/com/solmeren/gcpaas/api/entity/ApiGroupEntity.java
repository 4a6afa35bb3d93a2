/*
 * Maps one row of gcpaas_api_group, a node in the group tree, and implements TreeVo so that groups
 * can be assembled into a tree. parentId links a node to its parent, with 0 at a root. parentName
 * and children have no table column, since @TableField(exist = false) excludes them; they are
 * filled in memory when a tree is built.
 */
package com.solmeren.gcpaas.api.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.solmeren.gcpaas.api.vo.TreeVo;
import com.solmeren.gcpaas.core.validator.group.Insert;
import com.solmeren.gcpaas.core.validator.group.Update;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * One row of gcpaas_api_group: a node of the API group tree.
 */
@Data
@TableName("gcpaas_api_group")
public class ApiGroupEntity implements TreeVo<ApiGroupEntity> {

	@TableId
	@NotBlank(message = "ID不能为空", groups = Update.class)
	@ApiModelProperty(notes = "主键")
	private String id;

	@NotBlank(message = "名称不能为空", groups = {Insert.class, Update.class})
	@ApiModelProperty(notes = "名称")
	private String name;

	@ApiModelProperty(notes = "父分组ID，根节点为0")
	private String parentId;

	/**
	 * A stored column rather than a value computed from child rows, so it has to be kept in step
	 * whenever a child group is added or removed.
	 */
	@ApiModelProperty(notes = "是否有子分组")
	private Boolean hasChildren;

	@ApiModelProperty(notes = "创建时间")
	private Date createDate;

	@ApiModelProperty(notes = "更新时间")
	private Date updateDate;

	@TableField(exist = false)
	@ApiModelProperty(notes = "父分组名称")
	private String parentName;

	@TableField(exist = false)
	@ApiModelProperty(notes = "子分组")
	private List<ApiGroupEntity> children;
}
