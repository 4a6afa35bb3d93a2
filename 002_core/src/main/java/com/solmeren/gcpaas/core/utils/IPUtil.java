/*
 * Resolves a request's client address and this host's address.
 */
package com.solmeren.gcpaas.core.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IPUtil {

    private static final Logger log = LoggerFactory.getLogger(IPUtil.class);

    /**
     * 客户端地址；经过代理时为X-Forwarded-For中的各地址，以分隔符拼接
     */
    public static String getIp(HttpServletRequest request, String separator) {
        // With an X-Forwarded-For header, every listed address is trimmed and joined with
        // separator, so "a, b" with "|" gives "a|b"; the remote address is used only when the
        // header is blank.
        String forwardedFor = request.getHeader("X-Forwarded-For");
        if (StringUtils.isBlank(forwardedFor)) {
            return request.getRemoteAddr();
        }
        return String.join(separator, StringUtils.stripAll(forwardedFor.split(",")));
    }

    /**
     * 本机地址
     */
    public static String getServerIp() {
        // If the local host cannot be resolved, the error is logged and the loopback address is
        // returned.
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            log.error("获取本机ip异常", e);
            return "127.0.0.1";
        }
    }
}
