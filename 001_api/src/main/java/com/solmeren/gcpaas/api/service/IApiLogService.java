package com.solmeren.gcpaas.api.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.solmeren.gcpaas.api.dto.ApiLogDetailDTO;
import com.solmeren.gcpaas.api.dto.ApiLogSearchDto;
import com.solmeren.gcpaas.api.entity.ApiLogEntity;
import com.solmeren.gcpaas.api.vo.PageVO;

/**
 * @Document: API调用日志 自定义Service
 **/
public interface IApiLogService extends IService<ApiLogEntity> {

    /**
     * 添加API调用日志
     * @param apiLogDetailDTO
     */
    void add(ApiLogDetailDTO apiLogDetailDTO);

    /**
     * 分页查询API调用日志
     * @param apiLogSearchDto
     * @return
     */
    PageVO<ApiLogEntity> getPage(ApiLogSearchDto apiLogSearchDto);

    /**
     * 根据日志ID获取API调用日志详情
     * @param id
     * @return
     */
    ApiLogDetailDTO getDetailById(String id);


}
