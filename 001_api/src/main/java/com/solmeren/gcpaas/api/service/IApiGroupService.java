package com.solmeren.gcpaas.api.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.solmeren.gcpaas.api.entity.ApiGroupEntity;

import java.util.List;

/**
 * @Document: 接口分组 自定义Service
 **/
public interface IApiGroupService extends IService<ApiGroupEntity> {

    /**
     * 获取分组树
     *
     * @param name
     * @return
     */
    List<ApiGroupEntity> getTree(String name);

    /**
     * 保存分组树节点
     *
     * @param apiGroupEntity
     */
    ApiGroupEntity saveTree(ApiGroupEntity apiGroupEntity);

    /**
     * 更新树节点
     *
     * @param apiGroupEntity
     */
    ApiGroupEntity updateTree(ApiGroupEntity apiGroupEntity);

    /**
     * 根据id删除树节点
     *
     * @param id
     */
    void removeNodeById(String id);

    /**
     * 获取指定节点下的节点
     *
     * @param id
     * @return
     */
    List<ApiGroupEntity> getDirectChildren(String id);
}
