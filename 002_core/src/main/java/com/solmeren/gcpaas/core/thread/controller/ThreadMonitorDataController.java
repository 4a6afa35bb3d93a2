/*
 * Serves thread-pool monitoring data through two GET endpoints, each of which hands off to a
 * public method that either answers locally or forwards the call to another server. When a server
 * URL is given and the configured intranet URL does not start with it, that method signs the
 * request, posts JSON to the other server's proxy path and parses the reply. Otherwise history
 * comes from the persist service and the live snapshot from the monitor task. The inherited
 * paasConfig, sign and validateServerUrl members supply the shared configuration and the steps for
 * remote calls.
 */
package com.solmeren.gcpaas.core.thread.controller;

import com.solmeren.gcpaas.core.controller.SignController;
import com.solmeren.gcpaas.core.dto.LogSearchDTO;
import com.solmeren.gcpaas.core.http.HttpUtils;
import com.solmeren.gcpaas.core.json.JSON;
import com.solmeren.gcpaas.core.thread.dto.ThreadMonitorDTO;
import com.solmeren.gcpaas.core.thread.service.IThreadMonitorPersistService;
import com.solmeren.gcpaas.core.thread.task.ThreadMonitorTask;
import com.solmeren.gcpaas.core.thread.vo.ThreadMonitorVo;
import com.solmeren.gcpaas.core.vo.R;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 线程池监控数据
 *
 */
@RestController
@RequestMapping("/gcpaas/threadMonitor/data")
public class ThreadMonitorDataController extends SignController {

	/**
	 * Reads stored history for the local branch of getDataFromServer.
	 */
	@Resource
	private IThreadMonitorPersistService threadMonitorPersistService;

	/**
	 * Supplies the live pool snapshot for the local branch of getCurrentDataFromServer.
	 */
	@Resource
	private ThreadMonitorTask threadMonitorTask;

	/**
	 * 获取线程池监控记录数据 跨系统请求
	 * @param searchDTO 筛选条件
	 * @param request HttpServletRequest
	 * @return ThreadMonitorVo
	 */
	@GetMapping("/logList")
	@RequiresPermissions("gcpaas:threadMonitor:logList")
	public R<List<ThreadMonitorVo>> getData(LogSearchDTO searchDTO, HttpServletRequest request) throws HttpException, IOException {
		// The query string is bound into searchDTO, including any serverUrl that selects the
		// remote branch.
		return this.getDataFromServer(searchDTO, request);
	}

	/**
	 * 获取当前线程池状态数据 跨系统请求
	 * @param serverUrl 目标系统地址
	 * @param request HttpServletRequest
	 * @return ThreadMonitorDTO
	 */
	@GetMapping("/current")
	@RequiresPermissions("gcpaas:threadMonitor:current")
	public R<ThreadMonitorDTO> getCurrentData(@RequestParam(name = "serverUrl", required = false) String serverUrl, HttpServletRequest request) throws HttpException, IOException {
		return this.getCurrentDataFromServer(serverUrl, request);
	}

	/**
	 * 获取线程池监控记录数据 支持跨系统请求
	 * @param searchDTO 筛选条件
	 * @param request HttpServletRequest
	 * @return ThreadMonitorVo
	 */
	public R<List<ThreadMonitorVo>> getDataFromServer(LogSearchDTO searchDTO, HttpServletRequest request) throws HttpException, IOException {
		// A blank serverUrl, or one that is a prefix of the configured intranet URL, counts as
		// this server and falls through to the local query; for example, passing the intranet URL
		// itself gives a local read.
		if(!StringUtils.isBlank(searchDTO.getServerUrl()) && !paasConfig.getIntranetServerUrl().startsWith(searchDTO.getServerUrl())) {
			// Runs before any header is built or any request is sent, so a rejected URL stops the
			// call here.
			this.validateServerUrl(searchDTO.getServerUrl());
			Map<String, String> header = this.sign(request);
			header.put(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE);
			String serverUrl = searchDTO.getServerUrl();
			// The target is kept in a local variable and blanked in the body, so if the receiving
			// side handles the call with this same method, the blank value sends it down its own
			// local branch instead of forwarding again.
			searchDTO.setServerUrl("");
			String body = JSON.toJSONString(searchDTO);
			// 25000 is passed as the timeout argument of HttpUtils.post; the reply must be a JSON
			// array of log records.
			String result = HttpUtils.post(serverUrl + "/gcpaas/proxy/monitorData/threadMonitor/data/logList", header, body, 25000);
			List<ThreadMonitorVo> logList = JSON.parseArray(result, ThreadMonitorVo.class);
			return R.success(logList);
		}
		List<ThreadMonitorVo> logList = threadMonitorPersistService.getLogList(searchDTO);
		return R.success(logList);
	}

	/**
	 * 获取当前线程池状态数据 支持跨系统请求
	 * @param serverUrl 目标系统地址
	 * @param request HttpServletRequest
	 * @return ThreadMonitorDTO
	 */
	public R<ThreadMonitorDTO> getCurrentDataFromServer(String serverUrl, HttpServletRequest request) throws HttpException, IOException {
		if(!StringUtils.isBlank(serverUrl) && !paasConfig.getIntranetServerUrl().startsWith(serverUrl)) {
			this.validateServerUrl(serverUrl);
			Map<String, String> header = this.sign(request);
			header.put(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE);
			// An empty LogSearchDTO is posted only to supply a JSON body, because the current
			// snapshot takes no filters.
			String result = HttpUtils.post(serverUrl + "/gcpaas/proxy/monitorData/threadMonitor/data/current", header, JSON.toJSONString(new LogSearchDTO()), 25000);
			ThreadMonitorDTO current = JSON.parseObject(result, ThreadMonitorDTO.class);
			return R.success(current);
		}
		ThreadMonitorDTO current = threadMonitorTask.getCurrentData();
		return R.success(current);
	}
}
