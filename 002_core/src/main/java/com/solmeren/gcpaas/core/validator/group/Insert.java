package com.solmeren.gcpaas.core.validator.group;

/**
 * 新增数据校验组
 */
public interface Insert {
}
