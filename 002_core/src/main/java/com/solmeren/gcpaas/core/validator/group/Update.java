package com.solmeren.gcpaas.core.validator.group;

/**
 * 更新数据校验组
 */
public interface Update {
}
