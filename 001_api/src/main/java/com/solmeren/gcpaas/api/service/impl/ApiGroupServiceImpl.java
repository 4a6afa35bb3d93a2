/*
 * Keeps API groups as a tree stored flat, with each row pointing to its parent id and each parent
 * carrying a hasChildren flag that is recomputed after every insert, update and delete. getTree
 * loads rows and links them in memory through transToTree, either all of them or only the groups
 * whose names contain a search text plus their ancestors. saveTree and updateTree first require
 * group names to be unique across the whole table. Removal is refused while a group still has
 * child groups or APIs.
 */
package com.solmeren.gcpaas.api.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.gcpaas.api.constant.ApiConstant;
import com.solmeren.gcpaas.api.dao.ApiGroupDao;
import com.solmeren.gcpaas.api.entity.ApiEntity;
import com.solmeren.gcpaas.api.entity.ApiGroupEntity;
import com.solmeren.gcpaas.api.service.IApiGroupService;
import com.solmeren.gcpaas.api.service.IApiService;
import com.solmeren.gcpaas.api.vo.TreeVo;
import com.solmeren.gcpaas.core.exception.PaasException;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @Document: 接口分组 自定义实现
 **/
@Service
public class ApiGroupServiceImpl extends ServiceImpl<ApiGroupDao, ApiGroupEntity>
        implements IApiGroupService {

    private static final Logger log = LoggerFactory.getLogger(ApiGroupServiceImpl.class);
    /**
     * API service, used here only to count the APIs assigned to a group before that group may be
     * removed.
     */
    @Resource
    private IApiService groovyApiService;

    @Override
    public List<ApiGroupEntity> getTree(String name) {
        // With a blank name, every group is linked, and only groups whose parent id is the root
        // constant are returned, each carrying its descendants in children.
        if (StringUtils.isBlank(name)){
            LambdaQueryWrapper<ApiGroupEntity> queryWrapper = new LambdaQueryWrapper<>();
            List<ApiGroupEntity> list = this.list(queryWrapper);
            transToTree(list);
            list.removeIf(classificationEntity -> !ApiConstant.Api.ParentId.ROOT_PARENT_ID.equals(classificationEntity.getParentId()));
            return list;
        }
        // A group matches when its name contains the text; entityMap covers all groups so the
        // climb below can reach ancestors that do not match.
        List<ApiGroupEntity> list = this.list();
        List<ApiGroupEntity> searchList = Lists.newArrayList();
        for (ApiGroupEntity classification : list) {
            if(classification.getName().contains(name)){
                searchList.add(classification);
            }
        }
        Map<String, ApiGroupEntity> entityMap = Maps.newHashMap();
        List<ApiGroupEntity> voList = Lists.newArrayList();
        List<ApiGroupEntity> rootList = Lists.newArrayList();
        list.forEach(entity -> {
            entityMap.put(entity.getId(), entity);
        });
        Set<String> idList = Sets.newHashSet();
        // For each match, climb parent links and add the match and every ancestor to voList; A
        // (top) > B > C searched for C gives [C, B, A]. idList holds this climb's ids, so a
        // repeated id marks a cycle, which is logged before moving on to the next match.
        searchLoop:
        for (ApiGroupEntity entity : searchList) {
            idList.clear();
            ApiGroupEntity parent = entity;
            do {
                if (idList.contains(parent.getId())) {
                    // 环形树数据，不加入到列表
                    log.error("发现环形分类树数据:{}", parent.getName());
                    continue searchLoop;
                }
                // 避免死循环
                idList.add(parent.getId());
                // Shared ancestors are added only once; a second copy would be linked into its
                // parent's children twice.
                if(!voList.contains(parent)){
                    voList.add(parent);
                }
                parent = entityMap.get(parent.getParentId());
            } while (parent != null);
            if(!rootList.contains(entity)){
                rootList.add(entity);
            }
        }

        // Children of a match are kept only if they match too; the example above returns [A], with
        // B under A and C under B.
        transToTree(voList);
        voList.removeIf(classificationEntity -> !ApiConstant.Api.ParentId.ROOT_PARENT_ID.equals(classificationEntity.getParentId()));
        return voList;
    }

    @Override
    public ApiGroupEntity saveTree(ApiGroupEntity apiGroupEntity) {
        checkNodeName(apiGroupEntity);
        if (StringUtils.isBlank(apiGroupEntity.getParentId())) {
            apiGroupEntity.setParentId(ApiConstant.Api.ParentId.ROOT_PARENT_ID);
        }
        apiGroupEntity.setCreateDate(new Date());
        this.save(apiGroupEntity);
        // The parent's flag is recomputed after the save so that the count includes the new row.
        this.updateHasChildren(apiGroupEntity.getParentId());
        return apiGroupEntity;
    }

    @Override
    public ApiGroupEntity updateTree(ApiGroupEntity apiGroupEntity) {
        checkNodeName(apiGroupEntity);
        apiGroupEntity.setUpdateDate(new Date());
        // The old row is read before the update so that, if the parent id changed, the former
        // parent's flag is recomputed as well.
        ApiGroupEntity oldEntity = this.getById(apiGroupEntity.getId());
        this.updateById(apiGroupEntity);
        // A group that moves changes the children of its old parent and of its new one.
        if (oldEntity != null) {
            this.updateHasChildren(oldEntity.getParentId());
        }
        this.updateHasChildren(apiGroupEntity.getParentId());
        return apiGroupEntity;
    }

    @Override
    public void removeNodeById(String id) {
        LambdaQueryWrapper<ApiGroupEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(ApiGroupEntity::getParentId, id);
        ApiGroupEntity classification = this.getById(id);
        if (classification == null) {
            throw new PaasException("\u5206\u7c7b\u4e0d\u5b58\u5728");
        }
        // Any direct child group blocks removal, as does any API whose groupId is this id, so
        // nothing is left pointing at a removed group.
        if (this.count(queryWrapper) != 0) {
            throw new PaasException("当前节点存在关联节点，不可删除");
        }

        LambdaQueryWrapper<ApiEntity> queryWrapperGroovyApi = new LambdaQueryWrapper<>();
        queryWrapperGroovyApi.eq(ApiEntity::getGroupId, id);
        if (groovyApiService.count(queryWrapperGroovyApi) != 0) {
            throw new PaasException("当前节点存在API，不可删除");
        }
        this.removeById(id);
        // This runs after removeById so that the parent's count no longer includes this node.
        this.updateHasChildren(classification.getParentId());
    }

    @Override
    public List<ApiGroupEntity> getDirectChildren(String id) {
        LambdaQueryWrapper<ApiGroupEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(ApiGroupEntity::getParentId, id);
        return this.list(queryWrapper);
    }

    /**
     * 判断该节点是否有子节点
     *
     * @param id
     */
    private void updateHasChildren(String id) {
        // Empty ids and the root constant are skipped, so only real parent rows are updated.
        if (StringUtils.isEmpty(id) || ApiConstant.Api.ParentId.ROOT_PARENT_ID.equals(id)) {
            return;
        }
        LambdaQueryWrapper<ApiGroupEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(ApiGroupEntity::getParentId, id);
        LambdaUpdateWrapper<ApiGroupEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(ApiGroupEntity::getId, id);
        // The flag comes from a fresh count of direct children, so it holds whether a child was
        // added, moved or removed.
        if (this.count(queryWrapper) > 0) {
            updateWrapper.set(ApiGroupEntity::getHasChildren, true);
        } else {
            updateWrapper.set(ApiGroupEntity::getHasChildren, false);
        }
        this.update(updateWrapper);
    }

    /**
     * 校验分组名称是否已存在
     *
     * @param apiGroupEntity
     * @throws PaasException
     */
    private void checkNodeName(ApiGroupEntity apiGroupEntity) throws PaasException {
        // With no id the group is new, and any row with the same name rejects it; with an id, that
        // row itself is excluded, so an unchanged name passes.
        if (StringUtils.isEmpty(apiGroupEntity.getId())) {
            // 新增
            LambdaQueryWrapper<ApiGroupEntity> wrapper = new LambdaQueryWrapper<>();
            wrapper.eq(ApiGroupEntity::getName, apiGroupEntity.getName());
            // 判断是否存在相同名称的分组
            if (!CollectionUtils.isEmpty(this.list(wrapper))) {
                throw new PaasException("节点名称已存在");
            }
        } else {
            // 修改
            LambdaQueryWrapper<ApiGroupEntity> wrapper = new LambdaQueryWrapper<>();
            wrapper.eq(ApiGroupEntity::getName, apiGroupEntity.getName());
            wrapper.ne(ApiGroupEntity::getId, apiGroupEntity.getId());
            if (!CollectionUtils.isEmpty(this.list(wrapper))) {
                throw new PaasException("节点名称已存在");
            }
        }
    }

    /**
     * 将列表转换为树形结构
     *
     * @param voList
     */
    public  void transToTree(List<? extends TreeVo> voList) {
        // 使用Map缓存
        Map<String, TreeVo> voMap = new HashMap<>();
        voList.forEach(v -> {
            voMap.put(v.getId(), v);
        });
        // 开始对树结构进行构建
        for (TreeVo vo : voList) {
            // Top-level entries are not linked to a parent, and entries whose parent is absent
            // from the list stay unlinked, so the callers' removeIf drops them.
            if (ApiConstant.Api.ParentId.ROOT_PARENT_ID.equals(vo.getParentId())) {
                continue;
            }
            TreeVo parentVo = voMap.get(vo.getParentId());
            if (parentVo == null) {
                continue;
            }

            // Links each entry under its parent, creating the children list on first use; the list
            // passed in is not reordered or shrunk.
            vo.setParentName(parentVo.getName());

            List<TreeVo> children = parentVo.getChildren();
            if (children == null) {
                children = Lists.newArrayList();
                parentVo.setChildren(children);
            }
            children.add(vo);
        }
    }

}
