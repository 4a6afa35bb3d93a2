/*
 * Admin REST endpoints under /gcpaas/api for managing API definitions: paged search, detail
 * lookup, create, update, publish/offline switching, delete and AppSecret regeneration. Each
 * handler is guarded by a Shiro permission string, delegates the work to IApiService and wraps the
 * result in R.success. Create and update first run bean validation with the Insert or Update
 * group. Delete rejects the root group id before the service is reached.
 */
package com.solmeren.gcpaas.api.controller;

import com.solmeren.gcpaas.api.constant.ApiConstant;
import com.solmeren.gcpaas.api.dto.ApiDto;
import com.solmeren.gcpaas.api.dto.ApiSearchDto;
import com.solmeren.gcpaas.api.entity.ApiEntity;
import com.solmeren.gcpaas.api.service.IApiService;
import com.solmeren.gcpaas.api.vo.PageVO;
import com.solmeren.gcpaas.core.exception.PaasException;
import com.solmeren.gcpaas.core.validator.ValidatorUtils;
import com.solmeren.gcpaas.core.validator.group.Insert;
import com.solmeren.gcpaas.core.validator.group.Update;
import com.solmeren.gcpaas.core.vo.R;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * API管理
 */
@RestController
@RequestMapping("/gcpaas/api")
@Api(tags = "API\u7ba1\u7406")
public class ApiController {

    private static final Logger log = LoggerFactory.getLogger(ApiController.class);

    @Resource
    private IApiService apiService;

    @RequiresPermissions("gcpaas:api:page")
    @ApiOperation(value = "\u6839\u636e\u5206\u7c7bid\u83b7\u53d6\u5206\u9875\u63a5\u53e3\u6570\u636e", position = 10, notes = "\u5206\u9875\u67e5\u8be2\u5217\u8868", produces = "application/json")
    @GetMapping("/page")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "current", value = "\u9875\u7801", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "size", value = "\u6bcf\u9875\u6761\u6570", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "searchKey", value = "\u67e5\u8be2\u6761\u4ef6", paramType = "query", dataType = "string"),
    })
    public R<PageVO<ApiEntity>> page(ApiSearchDto apiSearchDto) {
        // ApiSearchDto has no @RequestBody, so Spring binds current, size and searchKey onto it
        // from the query string. The Swagger annotations above only document those parameters.
        PageVO<ApiEntity> list = apiService.getPage(apiSearchDto);
        return R.success(list);
    }


    @RequiresPermissions("gcpaas:api:info")
    @ApiOperation(value = "\u8be6\u60c5", position = 10, notes = "\u6839\u636eID\u83b7\u53d6\u8be6\u60c5", produces = "application/json")
    @GetMapping("/info/{id}")
    public R<ApiEntity> info(@PathVariable("id") String id) {
        // Unlike ApiGroupController.getById, no existence check is made here, so the response
        // wraps whatever getById returns.
        ApiEntity apiEntity = apiService.getById(id);
        return R.success(apiEntity);
    }




    @ApiOperation("\u65b0\u589e")
    @RequiresPermissions("gcpaas:api:add")
    @PostMapping("save")
    public R<ApiEntity> save(@RequestBody ApiEntity apiEntity) {

        // Validates only constraints assigned to the Insert group before add is called.
        // Constraints assigned only to other groups are not checked on this path.
        ValidatorUtils.validateEntity(apiEntity, Insert.class);
        // The entity returned by add is sent back, so the caller sees whatever the service filled
        // in.
        ApiEntity apiEntityInfo = apiService.add(apiEntity);
        return R.success(apiEntityInfo);
    }


    @ApiOperation("\u4fee\u6539")
    @RequiresPermissions("gcpaas:api:update")
    @PostMapping("update")
    public R<ApiEntity> update(@RequestBody ApiEntity apiEntity) {
        // Same order as save, but with the Update group: validation first, then the service call.
        ValidatorUtils.validateEntity(apiEntity, Update.class);
        ApiEntity apiEntityInfo = apiService.update(apiEntity);
        return R.success(apiEntityInfo);
    }


    /**
     * 发布、下线接口
     */
    @ApiOperation("\u53d1\u5e03\u3001\u4e0b\u7ebf\u63a5\u53e3")
    @RequiresPermissions("gcpaas:api:publish")
    @PostMapping("publish")
    public R<Void> publish(@RequestBody ApiDto apiDto) {
        // Only id and status are read from the body, and their meaning is left to the service. For
        // reference, ApiConstant.Api.status.PUBLISH is 1.
        apiService.publish(apiDto.getId(), apiDto.getStatus());
        return R.success();
    }


    @ApiOperation("\u5220\u9664")
    @RequiresPermissions("gcpaas:api:delete")
    @PostMapping("/delete/{id}")
    public R<Void> delete(@PathVariable("id") String id) {
        // Example: POST /gcpaas/api/delete/1 throws PaasException here and nothing is deleted. Any
        // other id goes on to apiService.delete.
        if (ApiConstant.Api.ROOT_GROUP_ID.equals(id)) {
            throw new PaasException("\u8be5\u8282\u70b9\u4e0d\u5141\u8bb8\u5220\u9664");
        }
        apiService.delete(id);
        return R.success();
    }

    @ApiOperation("\u66f4\u65b0AppSecret")
    @RequiresPermissions("gcpaas:api:updateAppSecret")
    @PostMapping("/updateAppSecret/{id}")
    public R<Void> updateAppSecret(@PathVariable("id") String id) {
        // Only the id is sent and no data comes back, so the changed entity has to be read again
        // through info.
        apiService.updateAppSecret(id);
        return R.success();
    }
}
