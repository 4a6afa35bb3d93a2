/*
 * Manages stored API definitions through MyBatis-Plus: paged listing by group, creating and
 * editing, status, secret and document updates, deletion and lookup by path. Both add and update
 * first settle credentials with checkAppIdAndAppSecret, then reject a duplicate name or path with
 * checkRepeat, and only then write the row. update refuses a row whose stored status is published,
 * while publish, updateDoc and delete write without that check.
 */
package com.solmeren.gcpaas.api.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.gcpaas.api.constant.ApiConstant;
import com.solmeren.gcpaas.api.dao.ApiDao;
import com.solmeren.gcpaas.api.dto.ApiSearchDto;
import com.solmeren.gcpaas.api.entity.ApiEntity;
import com.solmeren.gcpaas.api.service.IApiService;
import com.solmeren.gcpaas.api.vo.PageVO;
import com.solmeren.gcpaas.core.exception.PaasException;

import java.security.SecureRandom;
import java.util.Date;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ApiServiceImpl extends ServiceImpl<ApiDao, ApiEntity> implements IApiService {

    private static final Logger log = LoggerFactory.getLogger(ApiServiceImpl.class);

    // 用于生成密钥的安全随机数
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    @Override
    public PageVO<ApiEntity> getPage(ApiSearchDto apiSearchDto) {
        LambdaQueryWrapper<ApiEntity> queryWrapper = new LambdaQueryWrapper<>();
        // The root group id means no group filter, so rows from every group are listed; any other
        // id restricts the page to that group.
        if (!ApiConstant.Api.ROOT_GROUP_ID.equals(apiSearchDto.getGroupId())) {
            queryWrapper.eq(ApiEntity::getGroupId, apiSearchDto.getGroupId());
        }
        queryWrapper.orderByDesc(ApiEntity::getCreateDate);
        Page<ApiEntity> page = new Page<>();
        //  设置分页
        if (apiSearchDto.getCurrent() != null && apiSearchDto.getCurrent() > 0) {
            page.setCurrent(apiSearchDto.getCurrent());
        } else {
            page.setCurrent(1);
        }
        // The later setCurrent below overrides the one above. The page used is the request's
        // current when it is non-null, and 1 only when it is null. Size falls back to 10 the same
        // way. Example: with current and size both null, the query returns page 1 with 10 rows,
        // newest createDate first.
        Integer current = apiSearchDto.getCurrent();
        if (current == null) {
            current = 1;
        }
        Integer size = apiSearchDto.getSize();
        if (size == null) {
            size = 10;
        }
        page.setSize(size);
        page.setCurrent(current);
        page = this.page(page,queryWrapper);
        return new PageVO<>(page);
    }

    @Override
    public ApiEntity add(ApiEntity apiEntity) {
        apiEntity.setCreateDate(new Date());
        checkAppIdAndAppSecret(apiEntity);
        checkRepeat(apiEntity);
        this.save(apiEntity);
        return apiEntity;
    }

    @Override
    public ApiEntity update(ApiEntity apiEntity) {
        ApiEntity existingApi = this.getById(apiEntity.getId());
        // The stored row decides whether editing is allowed, not the status carried by the
        // incoming entity.
        if (ApiConstant.Api.status.PUBLISH.equals(existingApi.getStatus())) {
            throw new PaasException("该接口已发布");
        }
        apiEntity.setUpdateDate(new Date());
        checkAppIdAndAppSecret(apiEntity);
        checkRepeat(apiEntity);
        this.updateById(apiEntity);
        return apiEntity;
    }

    @Override
    public void publish(String id, Integer status) {
        LambdaUpdateWrapper<ApiEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(ApiEntity::getId, id);
        // Only the status column is written, set to whatever value is passed. With a null entity,
        // MyBatis-Plus builds the update purely from the wrapper's set clause.
        updateWrapper.set(ApiEntity::getStatus, status);
        this.update(null, updateWrapper);

    }
    
    @Override
    public void updateAppSecret(String id) {
        // The secret is 32 characters drawn from SECURE_RANDOM, each an ASCII letter or digit. It
        // is generated before the lookup, but it is stored only when the API's authMethod is not
        // NONE.
        String appSecret = RandomStringUtils.random(32, 0, 0, true, true, null, SECURE_RANDOM);
        ApiEntity apiEntity = this.getById(id);
        if (ApiConstant.Api.AuthenticationType.NONE.equals(apiEntity.getAuthMethod())) {
            throw new PaasException("该接口无需认证");
        }
        apiEntity.setAppSecret(appSecret);
        this.updateById(apiEntity);
    }

    @Override
    public void updateDoc(String id, String invokeManual) {
        LambdaUpdateWrapper<ApiEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(ApiEntity::getId, id);
        // Only the invokeManual column changes. The publish status is not checked, so the document
        // can be edited on a published API.
        updateWrapper.set(ApiEntity::getInvokeManual, invokeManual);
        this.update(null, updateWrapper);
    }

    @Override
    public void delete(String id) {
        this.removeById(id);
    }

    @Override
    public ApiEntity getByPath(String path) {
        LambdaQueryWrapper<ApiEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(ApiEntity::getPath, path);
        // With false, getOne returns the first row instead of throwing when several rows share the
        // path. It returns null when no row matches.
        return this.getOne(queryWrapper, false);
    }


    /**
     * Rejects a name or a path already used by another row. When the entity has an id, that row is
     * excluded, so an update may keep its own name and path. The name is checked first, so a clash
     * on both reports the name.
     */
    private void checkRepeat(ApiEntity apiEntity) {
        LambdaQueryWrapper<ApiEntity> queryWrapper = new LambdaQueryWrapper<>();
        if (StringUtils.isNotBlank(apiEntity.getId())) {
            queryWrapper.ne(ApiEntity::getId, apiEntity.getId());
        }
        queryWrapper.eq(ApiEntity::getName, apiEntity.getName());
        if (this.count(queryWrapper) > 0) {
            throw new PaasException(String.format("名称【%s】已存在", apiEntity.getName()));
        }
        queryWrapper = new LambdaQueryWrapper<>();
        if (StringUtils.isNotBlank(apiEntity.getId())) {
            queryWrapper.ne(ApiEntity::getId, apiEntity.getId());
        }
        queryWrapper.eq(ApiEntity::getPath, apiEntity.getPath());
        if (this.count(queryWrapper) > 0) {
            throw new PaasException(String.format("地址【%s】已存在", apiEntity.getPath()));
        }
    }

    /**
     * Adjusts the entity in place. With authMethod NONE, both fields become empty strings.
     * Otherwise, a blank id (as in add) always gets a new IdWorker id string and a new
     * 32-character secret, replacing any values sent. With an id (as in update), the caller's pair
     * is kept when both are non-blank; if either is blank, both are regenerated.
     */
    public void checkAppIdAndAppSecret(ApiEntity apiEntity) {
        if (ApiConstant.Api.AuthenticationType.NONE.equals(apiEntity.getAuthMethod())) {
            apiEntity.setAppSecret("");
            apiEntity.setAppId("");
        } else {
            if (StringUtils.isBlank(apiEntity.getId())) {
                apiEntity.setAppId(IdWorker.getIdStr());
                apiEntity.setAppSecret(RandomStringUtils.random(32, 0, 0, true, true, null, SECURE_RANDOM));
            } else {
                if (StringUtils.isBlank(apiEntity.getAppId()) || StringUtils.isBlank(apiEntity.getAppSecret())) {
                    apiEntity.setAppId(IdWorker.getIdStr());
                    apiEntity.setAppSecret(RandomStringUtils.random(32, 0, 0, true, true, null, SECURE_RANDOM));
                }
            }
        }

    }
}
