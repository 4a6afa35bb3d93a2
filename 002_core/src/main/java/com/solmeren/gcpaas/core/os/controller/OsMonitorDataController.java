/*
 * Serves operating system monitor data, either from this server or, when serverUrl names another
 * server, by forwarding the query to that server's proxy endpoint. Each route first checks its own
 * permission. The local branch then reads the log list from the persist service, or the live
 * figures from OsMonitorTask. Forwarded calls carry the headers from the inherited sign method,
 * and the remote answer is parsed back into the same types.
 */
package com.solmeren.gcpaas.core.os.controller;

import com.solmeren.gcpaas.core.controller.SignController;
import com.solmeren.gcpaas.core.dto.LogSearchDTO;
import com.solmeren.gcpaas.core.http.HttpUtils;
import com.solmeren.gcpaas.core.json.JSON;
import com.solmeren.gcpaas.core.os.dto.OsMonitorDTO;
import com.solmeren.gcpaas.core.os.service.IOsMonitorPersistService;
import com.solmeren.gcpaas.core.os.task.OsMonitorTask;
import com.solmeren.gcpaas.core.os.vo.OsMonitorVo;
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
 * 操作系统监控数据
 */
@RestController
@RequestMapping(value = "/gcpaas/osMonitor/data")
public class OsMonitorDataController extends SignController {

    @Resource
    private IOsMonitorPersistService osMonitorPersistService;

    @Resource
    private OsMonitorTask osMonitorTask;

    @GetMapping(value = "/logList")
    @RequiresPermissions("gcpaas:osMonitor:logList")
    public R<List<OsMonitorVo>> getData(LogSearchDTO searchDTO, HttpServletRequest request) throws HttpException, IOException {
        return R.success(getDataFromServer(searchDTO, request));
    }

    @GetMapping("/current")
    @RequiresPermissions("gcpaas:osMonitor:current")
    public R<OsMonitorDTO> getCurrentData(@RequestParam(name = "serverUrl", required = false) String serverUrl, HttpServletRequest request) throws HttpException, IOException {
        return R.success(getCurrentDataFromServer(serverUrl, request));
    }

    public List<OsMonitorVo> getDataFromServer(LogSearchDTO searchDTO, HttpServletRequest request) throws HttpException, IOException {
        // A blank serverUrl, or one that the configured intranet server URL starts with, counts as
        // this server and is answered locally.
        if (!StringUtils.isBlank(searchDTO.getServerUrl()) && !paasConfig.getIntranetServerUrl().startsWith(searchDTO.getServerUrl())) {
            // The target is validated before any header is signed or any request is sent.
            validateServerUrl(searchDTO.getServerUrl());
            Map<String, String> header = sign(request);
            header.put("Content-Type", "application/json");
            String serverUrl = searchDTO.getServerUrl();
            // serverUrl is blanked in the forwarded body so the remote server answers from its own
            // logs; this also changes the caller's searchDTO.
            searchDTO.setServerUrl("");
            // The answer is read as a bare JSON array of records; a non-2xx status throws
            // HttpException, and the read timeout is 25 seconds.
            String result = HttpUtils.post(serverUrl + "/gcpaas/proxy/monitorData/osMonitor/data/logList", header, JSON.toJSONString(searchDTO), 25000);
            return JSON.parseArray(result, OsMonitorVo.class);
        }
        return osMonitorPersistService.getLogList(searchDTO);
    }

    public OsMonitorDTO getCurrentDataFromServer(String serverUrl, HttpServletRequest request) throws HttpException, IOException {
        if (!StringUtils.isBlank(serverUrl) && !paasConfig.getIntranetServerUrl().startsWith(serverUrl)) {
            validateServerUrl(serverUrl);
            Map<String, String> header = sign(request);
            header.put("Content-Type", "application/json");
            // An empty LogSearchDTO is sent as the body, since the live figures need no criteria.
            String result = HttpUtils.post(serverUrl + "/gcpaas/proxy/monitorData/osMonitor/data/current", header, JSON.toJSONString(new LogSearchDTO()), 25000);
            return JSON.parseObject(result, OsMonitorDTO.class);
        }
        return osMonitorTask.getCurrentData();
    }
}
