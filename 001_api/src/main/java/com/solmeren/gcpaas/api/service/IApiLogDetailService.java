package com.solmeren.gcpaas.api.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.solmeren.gcpaas.api.entity.ApiLogDetailEntity;

/**
 * @Document: API调用日志详情 自定义Service
 **/
public interface IApiLogDetailService extends IService<ApiLogDetailEntity> {

    /**
     * 添加API调用日志详情
     * @param apiLogDetailEntity
     */
    void add(ApiLogDetailEntity apiLogDetailEntity);

    /**
     * 根据日志ID获取API调用日志详情
     * @param logId
     * @return
     */
    ApiLogDetailEntity getByLogId(String logId);
}
