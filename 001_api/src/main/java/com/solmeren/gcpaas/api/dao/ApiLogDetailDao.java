/*
 * MyBatis-Plus mapper for ApiLogDetailEntity; BaseMapper supplies all insert, select, update,
 * delete operations.
 */
package com.solmeren.gcpaas.api.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.solmeren.gcpaas.api.entity.ApiLogDetailEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiLogDetailDao extends BaseMapper<ApiLogDetailEntity> {
	
}
