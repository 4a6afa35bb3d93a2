/*
 * Checks the monitor data endpoints that take a serverUrl parameter, and the signed proxy endpoint
 * that answers forwarded queries. A query naming another listed server is signed and forwarded.
 * Here that other server is this same instance reached at a loopback address, which otherServer
 * sets up. The signature tests build header maps with SignUtils and post them straight to the
 * proxy, showing which missing headers, wrong secrets, old timestamps and repeated requests it
 * refuses.
 */
package com.solmeren.gcpaas;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmeren.gcpaas.core.config.PaasConfig;
import com.solmeren.gcpaas.core.utils.SignUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

class CoreProxyControllerTest extends ApiTestBase {

    @LocalServerPort
    private int port;

    @Autowired
    private PaasConfig paasConfig;

    /**
     * This server under an address other than its gcpaas.intranet-server-url, listed in
     * gcpaas.server-urls, so that queries naming it are signed and forwarded as to another server.
     */
    private String otherServer() {
        // Loopback address with the test's random port. The assertion makes sure it differs from
        // the configured intranet URL, so the query takes the forwarding path.
        String serverUrl = "http://127.0.0.1:" + port;
        assertThat(paasConfig.getIntranetServerUrl()).doesNotStartWith(serverUrl);
        // Replaces the server list on the shared config bean, and later tests in the same context
        // see this list.
        paasConfig.setServerUrls(Collections.singletonList(serverUrl));
        return serverUrl;
    }

    private static Map<String, String> signedHeader(long timestamp, String secret) {
        Map<String, String> header = new HashMap<>();
        header.put(SignUtils.U_APP_KEY, "gcpaas");
        header.put(SignUtils.U_ONCE, UUID.randomUUID().toString());
        header.put(SignUtils.U_TIMESTAMP, String.valueOf(timestamp));
        // The signature is computed before it is added, so it covers only the app key, nonce and
        // timestamp entries.
        header.put(SignUtils.U_SIGNATURE, SignUtils.sign(header, secret));
        return header;
    }

    private ResponseEntity<JsonNode> proxy(String path, Map<String, String> header) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Each map entry becomes an HTTP header; an empty map sends no signing headers.
        header.forEach(headers::set);
        return rest.postForEntity("/gcpaas/proxy/monitorData/" + path, new HttpEntity<>("{}", headers), JsonNode.class);
    }

    @Test
    void monitorQueriesAreForwardedToTheServerTheyName() throws InterruptedException {
        String serverUrl = otherServer();

        JsonNode current = get("/gcpaas/threadMonitor/data/current?serverUrl=" + serverUrl).getBody().path("data");
        // Pool size 50 and prefix "gcpaas-" are the values the forwarded query returns for this
        // instance's thread pool.
        assertThat(current.path("maxPoolSize").asInt()).isEqualTo(50);
        assertThat(current.path("threadNamePrefix").asText()).isEqualTo("gcpaas-");

        // With the 1000 ms monitor delays set in the base class, 1.5 s lets at least one sample be
        // recorded before the lists are read.
        Thread.sleep(1500);
        JsonNode samples = get("/gcpaas/threadMonitor/data/logList?serverUrl=" + serverUrl).getBody().path("data");
        assertThat(samples.get(0).path("id").asText()).isNotBlank();
        JsonNode summary = get("/gcpaas/druidMonitor/data/summary/wall?serverUrl=" + serverUrl).getBody().path("data");
        // Takes the logId of the last summary entry and fetches its detail.
        String logId = summary.get(summary.size() - 1).path("logId").asText();
        JsonNode detail = get("/gcpaas/druidMonitor/data/detail/wall/" + logId + "?serverUrl=" + serverUrl).getBody().path("data");
        assertThat(detail.path("ResultCode").asInt()).isEqualTo(1);

        assertRefused(get("/gcpaas/threadMonitor/data/current?serverUrl=http://127.0.0.2:" + port), "serverUrl非法");
    }

    @Test
    void unsignedForgedStaleAndReplayedQueriesAreRefused() throws InterruptedException {
        String secret = paasConfig.getSecret();
        Map<String, String> forged = signedHeader(System.currentTimeMillis(), secret + "-wrong");
        // Two signatures made with the wrong secret: one from a changed secret and one from the
        // text "default".
        Map<String, String> unsetSecret = signedHeader(System.currentTimeMillis(), "default");
        // Stamped 100 ms short of TIME_OUT into the future, so it is still accepted now and can be
        // resent after the sleep below.
        Map<String, String> ahead = signedHeader(System.currentTimeMillis() + SignUtils.TIME_OUT - 100, secret);
        Map<String, String> stale = signedHeader(System.currentTimeMillis() - 5 * SignUtils.TIME_OUT, secret);
        Map<String, String> once = signedHeader(System.currentTimeMillis(), secret);

        // Without headers the refusal names the app key header, and a stale timestamp five
        // timeouts old is refused naming the timestamp header.
        assertRefused(proxy("threadMonitor/data/current", new HashMap<>()), SignUtils.U_APP_KEY);
        assertRefused(proxy("threadMonitor/data/current", forged), "签名不一致");
        assertRefused(proxy("threadMonitor/data/current", unsetSecret), "签名不一致");
        assertRefused(proxy("threadMonitor/data/current", stale), SignUtils.U_TIMESTAMP);
        assertThat(proxy("threadMonitor/data/current", once).getBody().path("maxPoolSize").asInt()).isEqualTo(50);
        // The same signed header passes once and is refused when sent a second time with the same
        // nonce.
        assertRefused(proxy("threadMonitor/data/current", once), "非法重放攻击");
        assertThat(proxy("threadMonitor/data/current", ahead).getStatusCodeValue()).isEqualTo(200);
        Thread.sleep(SignUtils.TIME_OUT + 100);
        // Timestamped at t0+TIME_OUT-100 and resent at about t0+TIME_OUT+100, the request is only
        // about 200 ms old and still inside the window. The nonce refusal therefore shows the
        // nonce is remembered longer than TIME_OUT after its first use.
        assertRefused(proxy("threadMonitor/data/current", ahead), "非法重放攻击");
    }

    @Test
    void unknownMonitorPathIsAnsweredWithAnError() {
        ResponseEntity<JsonNode> response = proxy("fooMonitor/data/current", signedHeader(System.currentTimeMillis(), paasConfig.getSecret()));

        // An unknown monitor path comes back as code 500 in the body with a msg field ending in
        // the path, whereas the refusals above carry a message field.
        assertThat(response.getBody().path("code").asInt()).isEqualTo(500);
        assertThat(response.getBody().path("msg").asText()).endsWith("fooMonitor/data/current");
    }
}
