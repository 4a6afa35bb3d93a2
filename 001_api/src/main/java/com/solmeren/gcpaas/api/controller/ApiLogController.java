/*
 * Read-only admin endpoints under /gcpaas/api/log for the call records that ApiRunController
 * stores when an API has persistent logging enabled. There are two of them: a paged search and a
 * single-record detail lookup. Both are guarded by Shiro permissions and delegate to
 * IApiLogService, whose results are wrapped in R.success.
 */
package com.solmeren.gcpaas.api.controller;

import com.solmeren.gcpaas.api.dto.ApiLogDetailDTO;
import com.solmeren.gcpaas.api.dto.ApiLogSearchDto;
import com.solmeren.gcpaas.api.entity.ApiLogEntity;
import com.solmeren.gcpaas.api.service.IApiLogService;
import com.solmeren.gcpaas.api.vo.PageVO;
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

@RestController
@RequestMapping("/gcpaas/api/log")
@Api(tags = "API\u65e5\u5fd7")
public class ApiLogController {

    private static final Logger log = LoggerFactory.getLogger(ApiLogController.class);

    @Resource
    private IApiLogService apiLogService;


    @ApiOperation(value = "\u5206\u9875\u65e5\u5fd7", position = 10, notes = "\u5206\u9875\u67e5\u8be2\u5217\u8868", produces = "application/json")
    @RequiresPermissions("gcpaas:api:log:page")
    @PostMapping("page")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "current", value = "\u9875\u7801", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "size", value = "\u6bcf\u9875\u6761\u6570", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "searchKey", value = "\u67e5\u8be2\u6761\u4ef6", paramType = "query", dataType = "string"),
    })
    public R<PageVO<ApiLogEntity>> page(@RequestBody ApiLogSearchDto apiLogSearchDto) {
        // The search criteria, paging included, are read from the JSON body of this POST rather
        // than the query string. This differs from ApiController.page, which binds its DTO from
        // query parameters.
        PageVO<ApiLogEntity> list = apiLogService.getPage(apiLogSearchDto);
        return R.success(list);
    }

    @ApiOperation(value = "\u8be6\u60c5", position = 10, notes = "\u6839\u636eID\u83b7\u53d6\u8be6\u60c5", produces = "application/json")
    @RequiresPermissions("gcpaas:api:log:info")
    @GetMapping("/info/{id}")
    public R<ApiLogDetailDTO> info(@PathVariable("id") String id) {
        // Returns ApiLogDetailDTO, the same type ApiRunController builds and stores, rather than
        // the ApiLogEntity used by the page listing.
        ApiLogDetailDTO logDetailDTO = apiLogService.getDetailById(id);
        return R.success(logDetailDTO);
    }

}
