package com.solmeren.gcpaas.api.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.solmeren.gcpaas.api.dto.ApiSearchDto;
import com.solmeren.gcpaas.api.entity.ApiEntity;
import com.solmeren.gcpaas.api.vo.PageVO;

/**
 * @Document: API脚本 自定义Service
 **/
public interface IApiService extends IService<ApiEntity> {

    /**
     * 分页查询API
     *
     * @param searchDto
     * @return
     */
    PageVO<ApiEntity> getPage(ApiSearchDto searchDto);

    /**
     * 添加API
     *
     * @param apiEntity
     */
    ApiEntity add(ApiEntity apiEntity);

    /**
     * 更新API
     *
     * @param apiEntity
     */
    ApiEntity update(ApiEntity apiEntity);

    /**
     * 发布API
     *
     * @param id
     */
    void publish(String id, Integer status);

    /**
     * 重置API密钥
     *
     * @param id
     */
    void updateAppSecret(String id);

    /**
     * 更新API文档
     *
     * @param id
     * @param doc
     */
    void updateDoc(String id, String doc);

    /**
     * 根据ID删除API
     *
     * @param id
     */
    void delete(String id);

    /**
     * 根据路径获取API
     *
     * @param path
     * @return
     */
    ApiEntity getByPath(String path);

}
