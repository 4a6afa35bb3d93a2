/*
 * Receives signed POST requests under /gcpaas/proxy/monitorData/ and dispatches them to one of
 * four monitor data controllers, chosen by the path that follows that prefix. The signature check
 * inherited from SignController runs before any dispatch. The LogSearchDTO body supplies the date
 * range and, for datasource routes, the log type and id. Paths that match no route give an error
 * result rather than an exception.
 */
package com.solmeren.gcpaas.core.controller;

import com.solmeren.gcpaas.core.druid.controller.DruidMonitorDataController;
import com.solmeren.gcpaas.core.dto.LogSearchDTO;
import com.solmeren.gcpaas.core.http.controller.HttpMonitorDataController;
import com.solmeren.gcpaas.core.os.controller.OsMonitorDataController;
import com.solmeren.gcpaas.core.thread.controller.ThreadMonitorDataController;
import com.solmeren.gcpaas.core.vo.R;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpException;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.HandlerMapping;

@RestController
@RequestMapping("/gcpaas/proxy")
public class CoreProxyController extends SignController {

    @Resource
    private HttpMonitorDataController httpMonitorDataController;
    @Resource
    private OsMonitorDataController osMonitorDataController;
    @Resource
    private ThreadMonitorDataController threadMonitorDataController;
    @Resource
    private DruidMonitorDataController druidMonitorDataController;

    /**
     * 监控接口
     * 给该接口传递不同的参数，用于获取不同的数据
     * @param searchDTO 查询条件
     * @param request http请求
     */
    @PostMapping("/monitorData/**")
    public Object proxy(@RequestBody LogSearchDTO searchDTO, HttpServletRequest request) throws HttpException, IOException, InterruptedException {
        // 校验当前请求是否冒传
        this.validateSign(request);
        // Spring stores the matched mapping pattern as a request attribute, and extracting the
        // path within it strips the fixed prefix: /gcpaas/proxy/monitorData/osMonitor/data/current
        // becomes osMonitor/data/current.
        String pattern = (String) request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE);
        String uri = new AntPathMatcher().extractPathWithinPattern(pattern, request.getServletPath());
        // Cuts everything from a '?' onward so that only the path is compared. When '?' is at
        // index 0 the string is left as it is, and it then matches none of the routes below.
        int index = uri.indexOf("?");
        if (index > 0) {
            uri = uri.substring(0, index);
        }
        // 获取http监控日志
        if ("httpMonitor/data/logList".equals(uri)) {
            return httpMonitorDataController.getDataFromServer(searchDTO, request);
        }
        // 获取当前http监控数据
        if ("httpMonitor/data/current".equals(uri)) {
            // The empty string fills the first parameter of the current-data call, and the search
            // body is not used on this route.
            return httpMonitorDataController.getCurrentDataFromServer("", request);
        }
        // 获取系统监控日志
        if ("osMonitor/data/logList".equals(uri)) {
            return osMonitorDataController.getDataFromServer(searchDTO, request);
        }
        // 获取当前系统监控数据
        if ("osMonitor/data/current".equals(uri)) {
            return osMonitorDataController.getCurrentDataFromServer("", request);
        }
        // 获取线程监控日志
        if ("threadMonitor/data/logList".equals(uri)) {
            // Thread results are unwrapped with getData(), unlike the http and os branches, which
            // return the controller result as it is.
            return threadMonitorDataController.getDataFromServer(searchDTO, request).getData();
        }
        // 获取当前线程监控数据
        if ("threadMonitor/data/current".equals(uri)) {
            return threadMonitorDataController.getCurrentDataFromServer("", request).getData();
        }
        // 获取数据源日志
        if ("druidMonitor/data/logList".equals(uri)) {
            // The datasource log type is taken from the body, not from the path.
            return druidMonitorDataController.getDataFromServer(searchDTO.getDruidLogType(), searchDTO, request);
        }
        // 获取数据源日志详情
        if ("druidMonitor/data/detail".equals(uri)) {
            // The detail route also reads the log id from the body.
            return druidMonitorDataController.getDataDetailByIdFromServer(searchDTO.getDruidLogType(), searchDTO.getDruidLogId(), "", request);
        }
        // 获取数据源当前数据
        if ("druidMonitor/data/current".equals(uri)) {
            return druidMonitorDataController.getCurrentDataFromServer(searchDTO.getDruidLogType(), "", request);
        }
        // The error message includes the unmatched path.
        return R.error("未知" + uri);
    }
}
