/*
 * MyBatis-Plus mapper for ApiGroupEntity; every query comes from BaseMapper, none are added.
 */
package com.solmeren.gcpaas.api.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.solmeren.gcpaas.api.entity.ApiGroupEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiGroupDao extends BaseMapper<ApiGroupEntity> {

}
