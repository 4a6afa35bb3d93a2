/*
 * Admin endpoints under /gcpaas/api/group for a category tree: fetching the tree filtered by name,
 * listing one node's direct children, creating, updating, removing, and reading a single node.
 * Every handler checks a Shiro permission, and the tree and direct-children reads share
 * gcpaas:api:group:tree. All work is delegated to IApiGroupService, and save and update validate
 * with the Insert or Update group first.
 */
package com.solmeren.gcpaas.api.controller;

import com.solmeren.gcpaas.api.entity.ApiGroupEntity;
import com.solmeren.gcpaas.api.service.IApiGroupService;
import com.solmeren.gcpaas.core.exception.PaasException;
import com.solmeren.gcpaas.core.validator.ValidatorUtils;
import com.solmeren.gcpaas.core.validator.group.Insert;
import com.solmeren.gcpaas.core.validator.group.Update;
import com.solmeren.gcpaas.core.vo.R;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * api接口分类
 *
 */
@RestController
@RequestMapping("/gcpaas/api/group")
@Api(tags = "\u5206\u7c7b\u7ba1\u7406")
public class ApiGroupController {

    private static final Logger log = LoggerFactory.getLogger(ApiGroupController.class);

    @Resource
    private IApiGroupService apiGroupService;

    @ApiOperation("\u83b7\u53d6\u5206\u7c7b\u6811")
    @RequiresPermissions("gcpaas:api:group:tree")
    @GetMapping("/getTree")
    public R<List<ApiGroupEntity>> getTree(@RequestParam("name") String name) {
        List<ApiGroupEntity> tree = apiGroupService.getTree(name);
        return R.success(tree);
    }

    @ApiOperation("\u83b7\u53d6\u5206\u7c7b\u6811\u6307\u5b9a\u5206\u7c7b\u7684\u76f4\u63a5\u5206\u7c7b")
    @RequiresPermissions("gcpaas:api:group:tree")
    @GetMapping("/getDirectChildren")
    public R<List<ApiGroupEntity>> getDirectChildren(@RequestParam("id") String id) {
        // id is likewise a required query parameter, and only the children one level below that
        // node are requested.
        List<ApiGroupEntity> tree = apiGroupService.getDirectChildren(id);
        return R.success(tree);
    }


    @ApiOperation("\u65b0\u589e\u5206\u7c7b\u6811")
    @RequiresPermissions("gcpaas:api:group:add")
    @PostMapping("/save")
    public R save(@RequestBody ApiGroupEntity classification) {
        // Validates with the Insert group before saveTree, so constraints assigned only to Update
        // are not applied here.
        ValidatorUtils.validateEntity(classification, Insert.class);
        ApiGroupEntity classificationInfo = apiGroupService.saveTree(classification);
        return R.success(classificationInfo);
    }


    @ApiOperation("\u4fee\u6539\u5206\u7c7b\u6811")
    @RequiresPermissions("gcpaas:api:group:update")
    @PostMapping("/update")
    public R update(@RequestBody ApiGroupEntity classification) {
        ValidatorUtils.validateEntity(classification, Update.class);
        // updateTree's returned node is what the client receives, after Update-group validation
        // has passed.
        ApiGroupEntity classificationInfo = apiGroupService.updateTree(classification);
        return R.success(classificationInfo);
    }


    @ApiOperation("\u6839\u636eID\u5220\u9664\u79cd\u7c7b\u6811")
    @RequiresPermissions("gcpaas:api:group:delete")
    @PostMapping("/remove/{id}")
    public void removeNode(@PathVariable String id) {
        apiGroupService.removeNodeById(id);
    }

    @ApiOperation("\u83b7\u53d6\u5355\u4e2a\u8282\u70b9\u7684\u4fe1\u606f")
    @RequiresPermissions("gcpaas:api:group:info")
    @GetMapping("/getById/{id}")
    public R<ApiGroupEntity> getById(@PathVariable String id) {
        ApiGroupEntity classification = apiGroupService.getById(id);
        // A missing node becomes a PaasException rather than a success response with a null body.
        if (classification == null) {
            throw new PaasException("\u5206\u7c7b\u4e0d\u5b58\u5728");
        }
        return R.success(classification);
    }
}
