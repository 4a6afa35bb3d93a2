/*
 * Dispatches every request below a configurable prefix to a stored API definition. It strips the
 * prefix from the servlet path, looks the remainder up by path, and writes NOT_FOUND if nothing
 * matches. Otherwise it hands the request to ExecuteUtils.run and stores the returned log record
 * when the definition has persistent logging set.
 */
package com.solmeren.gcpaas.api.controller;

import com.solmeren.gcpaas.api.constant.ApiConstant;
import com.solmeren.gcpaas.api.dto.ApiLogDetailDTO;
import com.solmeren.gcpaas.api.entity.ApiEntity;
import com.solmeren.gcpaas.api.service.IApiLogService;
import com.solmeren.gcpaas.api.service.IApiService;
import com.solmeren.gcpaas.api.utils.ExecuteUtils;
import com.solmeren.gcpaas.api.utils.ResponseUtils;

import java.util.Date;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${gcpaas.api.prefix:/gcpaas/api/run}")
public class ApiRunController {

    private static final Logger log = LoggerFactory.getLogger(ApiRunController.class);

    @Resource
    private Environment environment;
    @Resource
    private IApiLogService apiLogService;
    @Resource
    private IApiService apiService;


    @RequestMapping(value = "/**")
    public void api(HttpServletRequest request, HttpServletResponse response) {
        String servletPath = request.getServletPath();
        // The property default here must match the one in the class mapping, or the cut point is
        // wrong. Example: with the default prefix, /gcpaas/api/run/user/list yields /user/list.
        String path = servletPath.substring(environment.getProperty("gcpaas.api.prefix", "/gcpaas/api/run").length());
        ApiEntity apiEntity = apiService.getByPath(path);
        if (apiEntity == null) {
            log.error("\u4e0d\u5b58\u5728\u8def\u5f84\u4e3a\uff1a{} \u7684\u63a5\u53e3", path);
            ResponseUtils.write(response, ApiConstant.Response.NOT_FOUND);
            return ;
        }
        // 开始解析参数并调用
        ApiLogDetailDTO apiLogDetailDTO = ExecuteUtils.run(request, response, apiEntity);
        // The check is false for null or 0, so only an explicit 1 saves the record. createDate is
        // the time of saving, taken after run has returned.
        if (ApiConstant.Api.PersistentLog.YES.equals(apiEntity.getPersistentLog())) {
            // 需要持久化日志
            apiLogDetailDTO.setCreateDate(new Date());
            apiLogService.add(apiLogDetailDTO);
        }
    }





}
