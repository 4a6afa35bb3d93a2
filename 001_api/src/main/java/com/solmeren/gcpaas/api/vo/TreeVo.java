/*
 * Node contract for tree assembly. id and parentId link the nodes, and parentName and children are
 * set while the tree is built.
 */
package com.solmeren.gcpaas.api.vo;

import java.util.List;

/**
 * 可组装为树的节点
 */
public interface TreeVo<T extends TreeVo<T>> {

	String getId();

	String getParentId();

	String getName();

	void setParentName(String parentName);

	List<T> getChildren();

	void setChildren(List<T> children);
}
