/*
 * MyBatis-Plus mapper for ApiLogEntity, relying solely on BaseMapper's inherited CRUD methods.
 */
package com.solmeren.gcpaas.api.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.solmeren.gcpaas.api.entity.ApiLogEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiLogDao extends BaseMapper<ApiLogEntity> {
	
}
