/*
 * Stores and reads the request and response detail rows of API call logs, each row tied to a
 * summary log through logId.
 */
package com.solmeren.gcpaas.api.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.gcpaas.api.dao.ApiLogDetailDao;
import com.solmeren.gcpaas.api.entity.ApiLogDetailEntity;
import com.solmeren.gcpaas.api.service.IApiLogDetailService;

import org.springframework.stereotype.Service;

/**
 * @Document: API调用日志详情 自定义实现
 **/
@Service
public class ApiLogDetailServiceImpl extends ServiceImpl<ApiLogDetailDao, ApiLogDetailEntity>
        implements IApiLogDetailService {


    /**
     * 添加API调用日志详情
     * @param apiLogDetailEntity
     */
    @Override
    public void add(ApiLogDetailEntity apiLogDetailEntity) {
        this.save(apiLogDetailEntity);
    }

    /**
     * 根据日志ID获取API调用日志详情
     * @param logId
     * @return
     */
    @Override
    public ApiLogDetailEntity getByLogId(String logId) {
        // Takes the first row with that logId: limit 1 keeps one() from failing when several rows
        // share it, and the result is null when there is none.
        return this.lambdaQuery()
                .eq(ApiLogDetailEntity::getLogId, logId)
                .last("limit 1")
                .one();
    }
}
