/*
 * Calls published APIs through /gcpaas/api/run plus each API's path. It checks that their Groovy
 * scripts answer, and that unknown, unpublished, wrong-method and failing calls get the matching
 * status. It checks that AK/SK APIs demand their own AppId and AppSecret headers, and that calls
 * of APIs with persistent logging are stored and can be searched. The log checks poll the log
 * page, so a test waits up to about five seconds for log rows to appear.
 */
package com.solmeren.gcpaas;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmeren.gcpaas.api.constant.ApiConstant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

class ApiRunControllerTest extends ApiTestBase {

    /**
     * Answers "hi " plus the first value of the name parameter as plain text; for example,
     * ?name=bob gives "hi bob".
     */
    private static final String ECHO_PARAM = "com.solmeren.gcpaas.api.utils.ResponseUtils.write(response, 200, 'text/plain', 'hi ' + params.name[0])";

    /**
     * Parses the request body as JSON and answers the sum of a and b as JSON; for example,
     * {"a":2,"b":3} gives {"sum":5}.
     */
    private static final String SUM_BODY = "def json = com.solmeren.gcpaas.api.utils.RequestUtils.toJsonObject(body)\n"
            + "com.solmeren.gcpaas.api.utils.ResponseUtils.write(response, 200, 'application/json', '{\"sum\":' + (json.getInt('a') + json.getInt('b')) + '}', apiLog)";

    /**
     * Sends the body and headers as given; GET calls pass a null body.
     */
    private ResponseEntity<String> call(HttpMethod method, String path, String body, HttpHeaders headers) {
        return rest.exchange("/gcpaas/api/run" + path, method, new HttpEntity<>(body, headers), String.class);
    }

    /**
     * Calls the API's own path with no headers.
     */
    private ResponseEntity<String> call(JsonNode api, HttpMethod method, String body) {
        return call(method, api.path("path").asText(), body, new HttpHeaders());
    }

    /**
     * Sets the credentials under the header names AppId and AppSecret.
     */
    private static HttpHeaders credentials(String appId, String appSecret) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("AppId", appId);
        headers.set("AppSecret", appSecret);
        return headers;
    }

    private JsonNode logPage(Map<String, Object> search) {
        return postOk("/gcpaas/api/log/page", search).path("list");
    }

    /**
     * Polls the log page for the API name every 100 ms, up to 50 times (about five seconds), until
     * at least count rows are there, and returns whatever it has at the end. With count 0 the loop
     * never runs, so an absence check sees only the state at that moment.
     */
    private JsonNode awaitLogs(String apiName, int count) throws InterruptedException {
        Map<String, Object> search = new HashMap<>();
        search.put("searchKey", apiName);
        JsonNode list = logPage(search);
        for (int i = 0; i < 50 && list.size() < count; i++) {
            Thread.sleep(100);
            list = logPage(search);
        }
        return list;
    }

    @Test
    void publishedApisAnswerFromTheirScripts() {
        JsonNode get = saveApi("g", "GET", "none", 0, ECHO_PARAM);
        JsonNode post = saveApi("g", "POST", "none", 0, SUM_BODY);
        JsonNode form = saveApi("g", "POST", "none", 0, ECHO_PARAM);
        publish(get, 1);
        publish(post, 1);
        publish(form, 1);
        HttpHeaders formHeaders = new HttpHeaders();
        formHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        // The GET call passes name as a query parameter. The POST call sends JSON text under a
        // form-encoded content type, and the sum script still reads it as the raw body.
        ResponseEntity<String> getAnswer = call(HttpMethod.GET, get.path("path").asText() + "?name=bob", null, new HttpHeaders());
        ResponseEntity<String> postAnswer = call(HttpMethod.POST, post.path("path").asText(), "{\"a\":2,\"b\":3}", formHeaders);

        assertThat(getAnswer.getStatusCodeValue()).isEqualTo(200);
        assertThat(getAnswer.getBody()).isEqualTo("hi bob");
        assertThat(postAnswer.getStatusCodeValue()).isEqualTo(200);
        assertThat(postAnswer.getBody()).isEqualTo("{\"sum\":5}");
        // With the same form content type, name=ann reaches params as a form field.
        assertThat(call(HttpMethod.POST, form.path("path").asText(), "name=ann", formHeaders).getBody()).isEqualTo("hi ann");
    }

    @Test
    void unknownWrongMethodUnpublishedAndFailingCallsAreRefused() {
        JsonNode unpublished = saveApi("g", "GET", "none", 0, ECHO_PARAM);
        JsonNode failing = saveApi("g", "GET", "none", 0, "throw new IllegalStateException('boom')");
        publish(failing, 1);

        // An unknown path answers 404. An unpublished API also answers 404, with the OFFLINE
        // description as its body.
        assertThat(call(HttpMethod.GET, "/" + unique("missing"), null, new HttpHeaders()).getStatusCodeValue()).isEqualTo(404);
        ResponseEntity<String> offline = call(unpublished, HttpMethod.GET, null);
        assertThat(offline.getStatusCodeValue()).isEqualTo(404);
        assertThat(offline.getBody()).isEqualTo(ApiConstant.Response.OFFLINE.desc);
        // POST to a published GET API answers 405, not the script's 500, so the method is checked
        // before the script runs. Called with GET, the throwing script answers 500.
        assertThat(call(failing, HttpMethod.POST, "{}").getStatusCodeValue()).isEqualTo(405);
        assertThat(call(failing, HttpMethod.GET, null).getStatusCodeValue()).isEqualTo(500);
    }

    @Test
    void akSkApiWantsItsOwnCredentials() {
        JsonNode api = saveApi("g", "POST", "AK/SK", 0, SUM_BODY);
        publish(api, 1);
        String path = api.path("path").asText();
        String appId = api.path("appId").asText();
        String appSecret = api.path("appSecret").asText();

        // The call answers 401 with no headers, with the right id and a wrong secret, and with a
        // wrong id and the right secret; only the matching pair passes.
        assertThat(call(HttpMethod.POST, path, "{\"a\":1,\"b\":1}", new HttpHeaders()).getStatusCodeValue()).isEqualTo(401);
        assertThat(call(HttpMethod.POST, path, "{\"a\":1,\"b\":1}", credentials(appId, "wrong")).getStatusCodeValue()).isEqualTo(401);
        assertThat(call(HttpMethod.POST, path, "{\"a\":1,\"b\":1}", credentials("wrong", appSecret)).getStatusCodeValue()).isEqualTo(401);
        ResponseEntity<String> answer = call(HttpMethod.POST, path, "{\"a\":1,\"b\":1}", credentials(appId, appSecret));
        assertThat(answer.getStatusCodeValue()).isEqualTo(200);
        assertThat(answer.getBody()).isEqualTo("{\"sum\":2}");
    }

    @Test
    void persistedCallsArePagedByNameStatusAndTimeAndShownWithTheirDetail() throws InterruptedException {
        JsonNode api = saveApi("g", "POST", "AK/SK", 1, SUM_BODY);
        publish(api, 1);
        String apiName = api.path("name").asText();
        String appSecret = api.path("appSecret").asText();
        // One authorised call succeeds and one call without headers is refused. That gives one log
        // with status 1 and one with status 0, since this API stores its logs.
        call(HttpMethod.POST, api.path("path").asText(), "{\"a\":4,\"b\":5}", credentials(api.path("appId").asText(), appSecret));
        call(HttpMethod.POST, api.path("path").asText(), "{\"a\":4,\"b\":5}", new HttpHeaders());

        JsonNode logs = awaitLogs(apiName, 2);
        assertThat(logs).hasSize(2);

        Map<String, Object> search = new HashMap<>();
        search.put("searchKey", apiName);
        search.put("status", 1);
        JsonNode succeeded = logPage(search);
        assertThat(succeeded).hasSize(1);
        search.put("status", 0);
        assertThat(logPage(search)).hasSize(1);
        search.remove("status");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A window starting a minute ago holds both calls. Ending the window 30 seconds ago
        // excludes both, since they were made just now.
        search.put("startTime", format.format(new Date(System.currentTimeMillis() - 60000)));
        assertThat(logPage(search)).hasSize(2);
        search.put("endTime", format.format(new Date(System.currentTimeMillis() - 30000)));
        assertThat(logPage(search)).isEmpty();

        JsonNode detail = get("/gcpaas/api/log/info/" + succeeded.get(0).path("id").asText()).getBody().path("data");
        assertThat(detail.path("apiName").asText()).isEqualTo(apiName);
        assertThat(detail.path("reqMethod").asText()).isEqualTo("POST");
        assertThat(detail.path("reqBody").asText()).isEqualTo("{\"a\":4,\"b\":5}");
        assertThat(detail.path("respBody").asText()).isEqualTo("{\"sum\":9}");
        // The stored request headers show *** in place of the secret value.
        assertThat(detail.path("reqHeader").asText()).contains("***").doesNotContain(appSecret);
    }

    @Test
    void callsOfAnApiWithoutPersistentLogAreNotSaved() throws InterruptedException {
        JsonNode api = saveApi("g", "POST", "none", 0, SUM_BODY);
        JsonNode logged = saveApi("g", "POST", "none", 1, SUM_BODY);
        publish(api, 1);
        publish(logged, 1);

        call(api, HttpMethod.POST, "{\"a\":1,\"b\":2}");
        call(logged, HttpMethod.POST, "{\"a\":1,\"b\":2}");

        // The logged API is awaited first, so the unlogged call has had at least as long to be
        // written. Its own check with count 0 is then a single query.
        assertThat(awaitLogs(logged.path("name").asText(), 1)).hasSize(1);
        assertThat(awaitLogs(api.path("name").asText(), 0)).isEmpty();
    }
}
