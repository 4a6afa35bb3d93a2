/*
 * Exposes three Druid monitoring queries (a summary list, one record by id, and real-time data)
 * that either answer from the local IDruidMonitorPersistService or forward to another server. Each
 * endpoint delegates to a matching *FromServer method, which decides whether the request is local
 * by comparing the requested server URL with the inherited paasConfig intranet URL. Remote calls
 * run the inherited validateServerUrl, build headers from sign(request), post a JSON LogSearchDTO
 * to that server's proxy path, and parse the reply into the same return type as the local branch.
 */
package com.solmeren.gcpaas.core.druid.controller;

import com.solmeren.gcpaas.core.controller.SignController;
import com.solmeren.gcpaas.core.druid.service.IDruidMonitorPersistService;
import com.solmeren.gcpaas.core.dto.LogSearchDTO;
import com.solmeren.gcpaas.core.http.HttpUtils;
import com.solmeren.gcpaas.core.json.JSON;
import com.solmeren.gcpaas.core.vo.LogSummaryVO;
import com.solmeren.gcpaas.core.vo.R;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * druid 数据查询
 */
@RestController
@RequestMapping(value = "/gcpaas" + "/druidMonitor/data")
public class DruidMonitorDataController extends SignController {


    private static final Logger log = LoggerFactory.getLogger(DruidMonitorDataController.class);

    /**
     * Local data source, used whenever a request is not forwarded.
     */
    @Resource
    private IDruidMonitorPersistService druidMonitorPersistService;

    /**
     * 概览数据查询
     * @param type
     * @param searchDTO
     * @param request
     * @return
     * @throws HttpException
     * @throws IOException
     */
    @GetMapping("/summary/{type}")
    @RequiresPermissions("gcpaas:druidMonitor:summary")
    public R<List<LogSummaryVO>> getData(@PathVariable("type") String type, LogSearchDTO searchDTO, HttpServletRequest request) throws HttpException, IOException {
        // Wraps the summary list in R.success; exceptions from the remote call propagate out of
        // the handler.
        return R.success(getDataFromServer(type, searchDTO, request));
    }

    /**
     * 根据id和类型查询数据详情
     * @param type
     * @param id
     * @param serverUrl
     * @param request
     * @return
     * @throws HttpException
     * @throws IOException
     */
    @GetMapping("/detail/{type}/{id}")
    @RequiresPermissions("gcpaas:druidMonitor:detail")
    public R<Map<String, Object>> getDataDetailById(@PathVariable("type") String type, @PathVariable("id") String id, @RequestParam(name = "serverUrl", required = false) String serverUrl, HttpServletRequest request) throws HttpException, IOException {
        // serverUrl is optional; when it is absent the record is read locally.
        return R.success(getDataDetailByIdFromServer(type, id, serverUrl, request));
    }

    /**
     * 实时监控数据
     * @return
     */
    @GetMapping("/current/{type}")
    @RequiresPermissions("gcpaas:druidMonitor:detail")
    public R<Map<String, Object>> getCurrentData(@PathVariable("type") String type, @RequestParam(name = "serverUrl", required = false) String serverUrl, HttpServletRequest request) throws HttpException, IOException {
        // Shares the detail permission rather than having one of its own; a missing serverUrl
        // means local real-time data.
        return R.success(getCurrentDataFromServer(type, serverUrl, request));
    }



    public List<LogSummaryVO> getDataFromServer(String type, LogSearchDTO searchDTO, HttpServletRequest request) throws HttpException, IOException {
        // Logs the trace id from the MDC, which is null if none was set on this thread.
        log.info(MDC.get("traceId"));
        // 是否是其他服务器
        if (!StringUtils.isBlank(searchDTO.getServerUrl()) && !paasConfig.getIntranetServerUrl().startsWith(searchDTO.getServerUrl())) {
            validateServerUrl(searchDTO.getServerUrl());
            Map<String, String> header = sign(request);
            header.put("Content-Type", "application/json");
            String serverUrl = searchDTO.getServerUrl();
            // Blanking the URL means the check above takes the local branch for the forwarded DTO;
            // this also changes the caller's searchDTO.
            searchDTO.setServerUrl("");
            searchDTO.setDruidLogType(type);
            String body = JSON.toJSONString(searchDTO);
            // 代理请求其他服务
            String result = HttpUtils.post(serverUrl + "/gcpaas/proxy/monitorData" + "/druidMonitor/data/logList", header, body, 25000);
            // 返回其他服务器结果
            return JSON.parseArray(result, LogSummaryVO.class);
        }
        // 本服务
        return druidMonitorPersistService.getLogSummary(type, searchDTO);
    }

    public Map<String, Object> getDataDetailByIdFromServer(String type, String id, String serverUrl, HttpServletRequest request) throws HttpException, IOException {

        // 是否是其他服务器
        if (!StringUtils.isBlank(serverUrl) && !paasConfig.getIntranetServerUrl().startsWith(serverUrl)) {
            validateServerUrl(serverUrl);
            Map<String, String> header = sign(request);
            header.put("Content-Type", "application/json");
            // A fresh DTO carries only the type and id, so no server URL is forwarded.
            LogSearchDTO searchDTO = new LogSearchDTO();
            searchDTO.setDruidLogType(type);
            searchDTO.setDruidLogId(id);
            String body = JSON.toJSONString(searchDTO);
            // 代理请求其他服务
            String result = HttpUtils.post(serverUrl + "/gcpaas/proxy/monitorData" + "/druidMonitor/data/detail", header, body, 25000);
            // 返回其他服务器结果
            return JSON.parseObject(result, Map.class);
        }

        // 本服务
        return druidMonitorPersistService.getLogDetailById(type, id);
    }


    public Map<String, Object> getCurrentDataFromServer(String type, String serverUrl, HttpServletRequest request) throws HttpException, IOException {
        // 是否是其他服务器
        if (!StringUtils.isBlank(serverUrl) && !paasConfig.getIntranetServerUrl().equals(serverUrl)) {
            validateServerUrl(serverUrl);
            Map<String, String> header = sign(request);
            header.put("Content-Type", "application/json");
            LogSearchDTO searchDTO = new LogSearchDTO();
            searchDTO.setDruidLogType(type);
            String body = JSON.toJSONString(searchDTO);
            // 代理请求其他服务
            String result = HttpUtils.post(serverUrl + "/gcpaas/proxy/monitorData" + "/druidMonitor/data/current", header, body, 25000);
            // 返回其他服务器结果
            return JSON.parseObject(result, Map.class);
        }
        // 本服务
        return druidMonitorPersistService.getRealTimeLogDetailByType(type);
    }
}
