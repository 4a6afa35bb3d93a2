package com.solmeren.gcpaas;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmeren.gcpaas.core.alarm.IAlarmService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

/**
 * Starts the program on a random port against the configured MariaDB; every test class shares
 * this one context.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "gcpaas.thread.monitorFixedDelay=1000", "gcpaas.http.monitorFixedDelay=1000",
        "gcpaas.os.monitorFixedDelay=1000", "gcpaas.druid.monitorFixedDelay=1000"})
public abstract class ApiTestBase {

    @Autowired
    protected TestRestTemplate rest;

    @SpyBean
    protected IAlarmService alarmService;

    protected static String unique(String name) {
        return name + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    protected ResponseEntity<JsonNode> get(String url) {
        return rest.getForEntity(url, JsonNode.class);
    }

    protected ResponseEntity<JsonNode> post(String url, Object body) {
        return rest.postForEntity(url, body, JsonNode.class);
    }

    /**
     * POSTs and returns the data of an R answer that must be a success.
     */
    protected JsonNode postOk(String url, Object body) {
        ResponseEntity<JsonNode> response = post(url, body);
        if (!response.getStatusCode().is2xxSuccessful() || response.getBody().path("code").asInt() != 200) {
            throw new AssertionError(url + " answered " + response);
        }
        return response.getBody().path("data");
    }

    /**
     * Saves an API definition (auth "none" or "AK/SK") and returns the saved entity.
     */
    protected JsonNode saveApi(String groupId, String requestMethod, String authMethod, int persistentLog, String groovyScript) {
        Map<String, Object> api = new HashMap<>();
        String name = unique("api");
        api.put("name", name);
        api.put("path", "/" + name);
        api.put("groupId", groupId);
        api.put("requestMethod", requestMethod);
        api.put("authMethod", authMethod);
        api.put("persistentLog", persistentLog);
        api.put("groovyScript", groovyScript);
        return postOk("/gcpaas/api/save", api);
    }

    protected void publish(JsonNode api, int status) {
        Map<String, Object> dto = new HashMap<>();
        dto.put("id", api.path("id").asText());
        dto.put("status", status);
        postOk("/gcpaas/api/publish", dto);
    }

    /**
     * The program refused the call with a 500 whose message holds the given text.
     */
    protected static void assertRefused(ResponseEntity<JsonNode> response, String message) {
        assertThat(response.getStatusCodeValue()).isEqualTo(500);
        assertThat(response.getBody().path("message").asText()).contains(message);
    }
}
