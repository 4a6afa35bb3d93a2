/*
 * Signs and checks requests with HMAC-SHA256 over the app key, once value and timestamp, using a
 * shared secret. sign computes the hex digest. validateSign, which accepts either a servlet
 * request or a header map, checks that each value is present, that the timestamp is within one
 * second of the server clock and that the signature matches. It then records the once value in a
 * process-wide cache to reject repeats. Every failed check throws IllegalArgumentException from
 * Spring's Assert.
 */
package com.solmeren.gcpaas.core.utils;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class SignUtils {
    private static final Logger log = LoggerFactory.getLogger(SignUtils.class);

    public static final String U_APP_KEY = "gcpaas-appKey";
    public static final String U_ONCE = "gcpaas-once";
    public static final String U_TIMESTAMP = "gcpaas-timestamp";
    public static final String U_SIGNATURE = "gcpaas-signature";

    /**
     * One second is the allowed clock skew either way, so a seen once value is kept for two.
     */
    public static final long TIME_OUT = 1000L;

    /**
     * An accepted request with timestamp T can pass the time check only until T+1000 ms, and its
     * entry lives until at least T+1000 ms, so any later copy still finds it.
     */
    private static final Cache<String, Boolean> ONCE_KEY_CACHE = Caffeine.newBuilder().expireAfterWrite(2 * TIME_OUT, TimeUnit.MILLISECONDS).build();

    /**
     * The message is the three values joined with no separator: appKey "k1", once "n9" and
     * timestamp "12345" give "k1n912345".
     */
    public static String sign(Map<String, String> header, String secret) {
        String appKey = header.get(U_APP_KEY);
        Assert.isTrue(StringUtils.isNotBlank(appKey), U_APP_KEY + "为空");

        String once = header.get(U_ONCE);
        Assert.isTrue(StringUtils.isNotBlank(once), U_ONCE + "为空");

        String timestamp = header.get(U_TIMESTAMP);
        Assert.isTrue(StringUtils.isNotBlank(timestamp), U_TIMESTAMP + "为空");

        return new HmacUtils(HmacAlgorithms.HMAC_SHA_256, secret).hmacHex(appKey + once + timestamp);
    }

    /**
     * The four headers are copied into a map; a missing header becomes null and fails the blank
     * check in the map overload.
     */
    public static void validateSign(HttpServletRequest req, String secret) {
        Map<String, String> header = new HashMap<>();
        header.put(U_APP_KEY, req.getHeader(U_APP_KEY));
        header.put(U_TIMESTAMP, req.getHeader(U_TIMESTAMP));
        header.put(U_ONCE, req.getHeader(U_ONCE));
        header.put(U_SIGNATURE, req.getHeader(U_SIGNATURE));
        validateSign(header, secret);
    }

    public static void validateSign(Map<String, String> header, String secret) {
        String appKey = header.get(U_APP_KEY);
        Assert.isTrue(StringUtils.isNotBlank(appKey), U_APP_KEY + "为空");

        String timestampStr = header.get(U_TIMESTAMP);
        Assert.isTrue(StringUtils.isNotBlank(timestampStr), U_TIMESTAMP + "为空");

        // The timestamp is epoch milliseconds; non-numeric text throws NumberFormatException
        // rather than an Assert failure. With now at 10000, a timestamp of 9200 passes and 8900 is
        // rejected.
        long timestamp = Long.parseLong(timestampStr);
        long now = System.currentTimeMillis();
        Assert.isTrue(Math.abs(now - timestamp) <= TIME_OUT, U_TIMESTAMP + "已过期或服务器时间不同步");

        String once = header.get(U_ONCE);
        Assert.isTrue(StringUtils.isNotBlank(once), U_ONCE + "为空");


        String sign = header.get(U_SIGNATURE);
        Assert.isTrue(StringUtils.isNotBlank(sign), U_SIGNATURE + "为空");

        // The digest is recomputed from the parsed long, so a header of "012345" is signed here as
        // "12345"; the signer must send plain decimal digits.
        String signResult = new HmacUtils(HmacAlgorithms.HMAC_SHA_256, secret).hmacHex(appKey + once + timestamp);
        // The comparison is exact and case-sensitive, so the signature must be the lowercase hex
        // that sign returns.
        Assert.isTrue(sign.equals(signResult), "签名不一致");

        //查询一次性key是否已经存在
        // The once value is checked and stored in one step, after every other check passes, so a
        // rejected request does not use it up and two copies cannot both pass.
        Boolean oncePresent = ONCE_KEY_CACHE.asMap().putIfAbsent(once, true);
        // putIfAbsent returns null only to the first caller, so a second copy gets true and is
        // rejected.
        Assert.isTrue(oncePresent == null, "非法重放攻击");

    }
}
