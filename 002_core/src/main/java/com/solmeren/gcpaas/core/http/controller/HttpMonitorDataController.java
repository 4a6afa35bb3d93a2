/*
 * REST endpoints that return HTTP monitoring data, either from this node or from another node. A
 * non-blank serverUrl that does not prefix this node's intranet URL is validated, and the request
 * is forwarded to that node's proxy path with signed headers. Otherwise the data comes from local
 * storage or the local monitor task.
 */
package com.solmeren.gcpaas.core.http.controller;

import com.solmeren.gcpaas.core.controller.SignController;
import com.solmeren.gcpaas.core.dto.LogSearchDTO;
import com.solmeren.gcpaas.core.http.HttpUtils;
import com.solmeren.gcpaas.core.http.dto.HttpMonitorDTO;
import com.solmeren.gcpaas.core.http.service.IHttpMonitorPersistService;
import com.solmeren.gcpaas.core.http.task.HttpMonitorTask;
import com.solmeren.gcpaas.core.http.vo.HttpMonitorVo;
import com.solmeren.gcpaas.core.json.JSON;
import com.solmeren.gcpaas.core.vo.R;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * HTTP监控数据
 */
@RestController
@RequestMapping(value = "/gcpaas/httpMonitor/data")
public class HttpMonitorDataController extends SignController {

    @Resource
    private IHttpMonitorPersistService httpMonitorPersistService;

    @Resource
    private HttpMonitorTask httpMonitorTask;


    /**
     * Requires the Shiro permission gcpaas:httpMonitor:logList and wraps the list, local or
     * remote, in R.success.
     */
    @GetMapping(value = "/logList")
    @RequiresPermissions("gcpaas:httpMonitor:logList")
    public R<List<HttpMonitorVo>> getData(LogSearchDTO searchDTO, HttpServletRequest request) throws HttpException, IOException {
        return R.success(getDataFromServer(searchDTO, request));
    }

    /**
     * serverUrl is optional. When it is absent, the local branch is taken.
     */
    @GetMapping("/current")
    @RequiresPermissions("gcpaas:httpMonitor:current")
    public R<HttpMonitorDTO> getCurrentData(@RequestParam(name = "serverUrl", required = false) String serverUrl, HttpServletRequest request) throws HttpException, IOException {
        return R.success(getCurrentDataFromServer(serverUrl, request));
    }

    /**
     * Public, so other code can get the same list without going through the R wrapper.
     */
    public List<HttpMonitorVo> getDataFromServer(LogSearchDTO searchDTO, HttpServletRequest request) throws HttpException, IOException {
        List<HttpMonitorVo> logList;
        // The prefix test makes the local case win whenever the given URL is a leading part of the
        // intranet URL. For example, the intranet URL's scheme-host-port part counts as local, and
        // so does a blank value.
        if (!StringUtils.isBlank(searchDTO.getServerUrl()) && !paasConfig.getIntranetServerUrl().startsWith(searchDTO.getServerUrl())) {
            validateServerUrl(searchDTO.getServerUrl());
            Map<String, String> header = sign(request);
            header.put("Content-Type", "application/json");
            String serverUrl = searchDTO.getServerUrl();
            // The target URL is copied out first and then cleared on the DTO, so the forwarded
            // body carries a blank serverUrl. This changes the caller's searchDTO.
            searchDTO.setServerUrl("");
            String body = JSON.toJSONString(searchDTO);
            // The remote reply is expected to be a bare JSON array of HttpMonitorVo, not an R
            // wrapper. Any other shape fails in parseArray.
            String result = HttpUtils.post(serverUrl + "/gcpaas/proxy/monitorData/httpMonitor/data/logList", header, body, 25000);
            logList = JSON.parseArray(result, HttpMonitorVo.class);
        } else {
            logList = httpMonitorPersistService.getLogList(searchDTO);
        }
        return logList;
    }

    public HttpMonitorDTO getCurrentDataFromServer(String serverUrl, HttpServletRequest request) throws HttpException, IOException {
        HttpMonitorDTO currentData;
        // Same local-versus-remote rule as the log list, so the two endpoints always agree on
        // which node they read.
        if (!StringUtils.isBlank(serverUrl) && !paasConfig.getIntranetServerUrl().startsWith(serverUrl)) {
            validateServerUrl(serverUrl);
            Map<String, String> header = sign(request);
            header.put("Content-Type", "application/json");
            // A new, empty LogSearchDTO is sent as the body, because the current snapshot needs no
            // filter.
            String result = HttpUtils.post(serverUrl + "/gcpaas/proxy/monitorData/httpMonitor/data/current", header, JSON.toJSONString(new LogSearchDTO()), 25000);
            currentData = JSON.parseObject(result, HttpMonitorDTO.class);
        } else {
            // Reads the task's in-memory current data instead of the persisted log, which is why
            // this branch uses HttpMonitorTask rather than the persist service.
            currentData = httpMonitorTask.getCurrentData();
        }
        return currentData;
    }
}
