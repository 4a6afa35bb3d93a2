/*
 * Records API call logs as two rows, a summary row and a detail row holding request and response
 * data, and reads them back. add copies one DTO into both entities and saves the summary first, so
 * that its id can become the detail's logId. getPage searches summaries only, and getDetailById
 * rejoins a summary with its detail through that id.
 */
package com.solmeren.gcpaas.api.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.gcpaas.api.dao.ApiLogDao;
import com.solmeren.gcpaas.api.dto.ApiLogDetailDTO;
import com.solmeren.gcpaas.api.dto.ApiLogSearchDto;
import com.solmeren.gcpaas.api.entity.ApiLogDetailEntity;
import com.solmeren.gcpaas.api.entity.ApiLogEntity;
import com.solmeren.gcpaas.api.service.IApiLogDetailService;
import com.solmeren.gcpaas.api.service.IApiLogService;
import com.solmeren.gcpaas.api.vo.PageVO;

import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Document: API调用日志 自定义实现
 **/
@Service
public class ApiLogServiceImpl extends ServiceImpl<ApiLogDao, ApiLogEntity>
        implements IApiLogService {

    /**
     * Detail-row service: add writes through it and getDetailById reads through it.
     */
    @Autowired
    private IApiLogDetailService apiLogDetailService;

    /**
     * 日期格式化
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("YYYY-MM-dd");


    /**
     * 添加API调用日志
     * @param apiLogDetailDTO
     */
    @Async("gcpaasThreadPoolTaskExecutor")
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void add(ApiLogDetailDTO apiLogDetailDTO) {
        // Runs on the named executor, so the caller returns without waiting and does not see
        // failures; the transaction makes both inserts succeed or roll back together.
        ApiLogEntity apiLogEntity = new ApiLogEntity();
        ApiLogDetailEntity apiLogDetailEntity = new ApiLogDetailEntity();
        // Properties with matching names and types are copied from the DTO into each entity.
        BeanUtils.copyProperties(apiLogDetailDTO, apiLogEntity);
        BeanUtils.copyProperties(apiLogDetailDTO, apiLogDetailEntity);
        // The summary must be saved first, because its id, set by the save, becomes the detail's
        // logId, which is the only link between the two rows.
        this.save(apiLogEntity);
        apiLogDetailEntity.setLogId(apiLogEntity.getId());
        apiLogDetailService.add(apiLogDetailEntity);
    }

    /**
     * 分页查询api调用日志
     * @param apiLogSearchDto
     * @return
     */
    @Override
    public PageVO<ApiLogEntity> getPage(ApiLogSearchDto apiLogSearchDto) {
        LambdaQueryWrapper<ApiLogEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Each condition is added only when its value is given: apiName must equal the search key
        // exactly, and the start and end times are exclusive bounds on requestTime.
        queryWrapper.eq(StringUtils.isNotBlank(apiLogSearchDto.getSearchKey()),
                ApiLogEntity::getApiName, apiLogSearchDto.getSearchKey());
        queryWrapper.gt(StringUtils.isNotBlank(apiLogSearchDto.getStartTime()),
                ApiLogEntity::getRequestTime, apiLogSearchDto.getStartTime());
        queryWrapper.lt(StringUtils.isNotBlank(apiLogSearchDto.getEndTime()),
                ApiLogEntity::getRequestTime, apiLogSearchDto.getEndTime());
        queryWrapper.eq(apiLogSearchDto.getStatus() != null,
                ApiLogEntity::getStatus, apiLogSearchDto.getStatus());
        // Only the listed summary columns are read, and rows are ordered newest request first.
        queryWrapper.select(ApiLogEntity::getId, ApiLogEntity::getApiId, ApiLogEntity::getApiName,
                ApiLogEntity::getElapsedTime, ApiLogEntity::getIp, ApiLogEntity::getServerIp,
                ApiLogEntity::getRequestTime, ApiLogEntity::getStatus);
        queryWrapper.orderByDesc(ApiLogEntity::getRequestTime);
        Page<ApiLogEntity> searchPage = new Page<>();
        if (apiLogSearchDto.getCurrent() != null && apiLogSearchDto.getCurrent() > 0) {
            searchPage.setCurrent(apiLogSearchDto.getCurrent());
        } else {
            searchPage.setCurrent(1);
        }
        // A missing page number becomes 1 and a missing size becomes 10, so a search with neither
        // returns the ten most recent matching logs.
        Integer current = apiLogSearchDto.getCurrent() == null ? 1 : apiLogSearchDto.getCurrent();
        Integer size = apiLogSearchDto.getSize() == null ? 10 : apiLogSearchDto.getSize();
        searchPage.setSize(size);
        searchPage.setCurrent(current);
        Page<ApiLogEntity> page = this.page(searchPage, queryWrapper);
        return new PageVO<>(page);
    }

    /**
     * 根据ID获取api调用日志详情
     * @param id
     * @return
     */
    @Override
    public ApiLogDetailDTO getDetailById(String id) {
        ApiLogDetailDTO apiLogDetailDTO = new ApiLogDetailDTO();
        ApiLogEntity apiLogEntity = this.getById(id);
        BeanUtils.copyProperties(apiLogEntity, apiLogDetailDTO);
        ApiLogDetailEntity apiLogDetailEntity = apiLogDetailService.getByLogId(id);
        // Without a detail row, the result holds only summary fields; with one, the request URL,
        // method, headers, params and body, the response headers and body, and the exception are
        // copied over.
        if (apiLogDetailEntity != null) {
            apiLogDetailDTO.setReqUrl(apiLogDetailEntity.getReqUrl());
            apiLogDetailDTO.setReqMethod(apiLogDetailEntity.getReqMethod());
            apiLogDetailDTO.setReqHeader(apiLogDetailEntity.getReqHeader());
            apiLogDetailDTO.setReqParams(apiLogDetailEntity.getReqParams());
            apiLogDetailDTO.setReqBody(apiLogDetailEntity.getReqBody());
            apiLogDetailDTO.setRespHeader(apiLogDetailEntity.getRespHeader());
            apiLogDetailDTO.setRespBody(apiLogDetailEntity.getRespBody());
            apiLogDetailDTO.setException(apiLogDetailEntity.getException());
        }
        return apiLogDetailDTO;
    }
}
