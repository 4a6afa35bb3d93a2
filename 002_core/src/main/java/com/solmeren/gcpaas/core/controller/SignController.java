/*
 * Base class for controllers that talk to other instances. It builds signed headers for outgoing
 * calls, checks signatures on incoming requests, limits target servers to the configured
 * serverUrls and turns the search date range into a query string. Signing and checking both use
 * the secret from PaasConfig.
 */
package com.solmeren.gcpaas.core.controller;

import com.solmeren.gcpaas.core.config.PaasConfig;
import com.solmeren.gcpaas.core.dto.LogSearchDTO;
import com.solmeren.gcpaas.core.utils.SignUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.time.FastDateFormat;
import org.springframework.util.Assert;
import org.springframework.web.util.UriUtils;

/**
 * 签名控制器
 */
public class SignController {

    @Resource
    protected PaasConfig paasConfig;
    /**
     * Fixed value sent in the app key header of every signed request.
     */
    private String appKey = "gcpaas";

    /**
     * 生成签名
     * @param request http请求
     * @return 带签名的请求头
     */
    public Map<String, String> sign(HttpServletRequest request) {
        Map<String, String> header = new HashMap<>();
        // The app key, timestamp and random nonce are all put in the map before SignUtils.sign
        // receives it, and the signature is added last under its own key. The request argument is
        // not read.
        header.put(SignUtils.U_APP_KEY, appKey);
        header.put(SignUtils.U_TIMESTAMP, System.currentTimeMillis() + "");
        header.put(SignUtils.U_ONCE, UUID.randomUUID().toString());
        header.put(SignUtils.U_SIGNATURE, SignUtils.sign(header, paasConfig.getSecret()));
        return header;
    }

    /**
     * 校验签名
     * @param request http请求
     */
    public void validateSign(HttpServletRequest request) {
        SignUtils.validateSign(request, paasConfig.getSecret());
    }

    /**
     * 校验目标服务地址
     * @param serverUrl 其他服务地址
     */
    public void validateServerUrl(String serverUrl) {
        // Matching is exact string equality against the list, so a URL that differs only by a
        // trailing slash or letter case fails. With the default empty list, every value fails.
        Assert.isTrue(paasConfig.getServerUrls().contains(serverUrl), "serverUrl非法");
    }

    /**
     * 生成http的get方式传参
     * @param searchDTO 查询条件
     * @return 编码后的参数串
     */
    public String generateProxyParams(LogSearchDTO searchDTO) throws UnsupportedEncodingException {
        // Only the date values are encoded. With only an end date the result is ?endDate=..., and
        // with both dates it is ?startDate=...&endDate=....
        FastDateFormat fastDateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");
        String params = "";
        if (searchDTO.getStartDate() != null) {
            params = "?startDate=" + UriUtils.encode(fastDateFormat.format(searchDTO.getStartDate()), "utf-8");
        }
        if (searchDTO.getEndDate() != null) {
            // The first parameter present must open with '?', so endDate takes '?' when there is
            // no start date and '&' otherwise.
            if (searchDTO.getStartDate() == null) {
                params = "?endDate=" + UriUtils.encode(fastDateFormat.format(searchDTO.getEndDate()), "utf-8");
            } else {
                params = params + "&endDate=" + UriUtils.encode(fastDateFormat.format(searchDTO.getEndDate()), "utf-8");
            }
        }
        // Only the date values are encoded, so ? & and = stay separators; the result is empty when
        // both dates are null.
        return params;
    }
}
