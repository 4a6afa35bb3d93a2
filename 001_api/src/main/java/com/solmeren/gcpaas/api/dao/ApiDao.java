/*
 * MyBatis-Plus mapper for ApiEntity, inheriting all CRUD from BaseMapper; @Mapper registers it.
 */
package com.solmeren.gcpaas.api.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.solmeren.gcpaas.api.entity.ApiEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiDao extends BaseMapper<ApiEntity> {
	
}
