/*
 * Exercises the API definition endpoints over HTTP: paging by group, saving with and without AK/SK
 * credentials, refusing invalid and duplicate input, publishing, updating, deleting, rotating the
 * secret and editing the manual. Every test creates its own APIs with unique names through the
 * base class helpers, so its rows stay apart from those of other tests in the shared context. One
 * test calls the service bean directly instead of going over HTTP.
 */
package com.solmeren.gcpaas;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solmeren.gcpaas.api.service.IApiService;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ApiControllerTest extends ApiTestBase {

    @Autowired
    private IApiService apiService;

    /**
     * Reads an API's current state through the info endpoint. After a delete the data node is JSON
     * null, and the delete test checks exactly that.
     */
    private JsonNode info(JsonNode api) {
        return get("/gcpaas/api/info/" + api.path("id").asText()).getBody().path("data");
    }

    @Test
    void pageListsAGroupNewestFirstAndGroupOneListsEveryGroup() {
        // The group id is a fresh random string, so a page under it holds only the two APIs saved
        // next.
        String groupA = unique("groupA");
        JsonNode older = saveApi(groupA, "GET", "none", 0, "1");
        JsonNode newer = saveApi(groupA, "GET", "none", 0, "1");
        JsonNode elsewhere = saveApi(unique("groupB"), "GET", "none", 0, "1");

        // Size 1 over two rows gives total 2 and pages 2. Newest comes first, so page 1 holds the
        // second save and page 2 holds the first.
        JsonNode page = get("/gcpaas/api/page?groupId=" + groupA + "&current=1&size=1").getBody().path("data");
        assertThat(page.path("total").asInt()).isEqualTo(2);
        assertThat(page.path("pages").asInt()).isEqualTo(2);
        assertThat(page.path("list").get(0).path("id").asText()).isEqualTo(newer.path("id").asText());
        page = get("/gcpaas/api/page?groupId=" + groupA + "&current=2&size=1").getBody().path("data");
        assertThat(page.path("list").get(0).path("id").asText()).isEqualTo(older.path("id").asText());

        // Group id 1 lists APIs from every group. The assertion expects these three to be the
        // newest rows in the table, newest first.
        JsonNode all = get("/gcpaas/api/page?groupId=1&current=1&size=3").getBody().path("data");
        // The total is at least 3 rather than exactly 3, because APIs saved by other tests are
        // counted too.
        assertThat(all.path("total").asInt()).isGreaterThanOrEqualTo(3);
        assertThat(all.path("list").findValuesAsText("id")).containsExactly(
                elsewhere.path("id").asText(), newer.path("id").asText(), older.path("id").asText());
    }

    @Test
    void saveGivesAkSkApisCredentialsAndInfoReturnsTheApi() {
        JsonNode akSk = saveApi("g", "GET", "AK/SK", 0, "1");
        JsonNode none = saveApi("g", "GET", "none", 0, "1");

        assertThat(akSk.path("appId").asText()).isNotBlank();
        // An AK/SK save gets a generated appId and a 32-character secret; a "none" save gets no
        // credential text.
        assertThat(akSk.path("appSecret").asText()).hasSize(32);
        assertThat(none.path("appId").asText()).isEmpty();
        assertThat(none.path("appSecret").asText()).isEmpty();
        JsonNode found = info(akSk);
        assertThat(found.path("name").asText()).isEqualTo(akSk.path("name").asText());
        assertThat(found.path("appSecret").asText()).isEqualTo(akSk.path("appSecret").asText());
    }

    @Test
    void validationAndDuplicatesAreRefused() {
        JsonNode api = saveApi("g", "GET", "none", 0, "1");
        // A copy of the saved API without its id. Each probe below changes one part of it to reach
        // a specific refusal.
        ObjectNode copy = ((ObjectNode) api.deepCopy()).remove(Collections.singletonList("id"));

        ObjectNode noName = copy.deepCopy();
        noName.remove("name");
        assertRefused(post("/gcpaas/api/save", noName), "名称不能为空");
        // Update without an id fails the Update validation group before any other check runs.
        assertRefused(post("/gcpaas/api/update", copy), "ID不能为空");
        // A fresh path with the same name is refused, and so is a fresh name with the same path,
        // so name and path are each checked for duplicates on their own.
        assertRefused(post("/gcpaas/api/save", copy.deepCopy().put("path", "/" + unique("p"))), "已存在");
        assertRefused(post("/gcpaas/api/save", copy.deepCopy().put("name", unique("n"))), "已存在");
    }

    @Test
    void publishedApiIsUpdatedOnlyAfterTakingItOffline() {
        JsonNode api = saveApi("g", "GET", "none", 0, "1");
        ObjectNode changed = ((ObjectNode) api.deepCopy()).put("groovyScript", "2");

        publish(api, 1);
        assertThat(info(api).path("status").asInt()).isEqualTo(1);
        // While the status is 1 the update is refused. Once the API is taken offline with status
        // 0, the same update goes through.
        assertRefused(post("/gcpaas/api/update", changed), "该接口已发布");

        publish(api, 0);
        postOk("/gcpaas/api/update", changed);
        assertThat(info(api).path("groovyScript").asText()).isEqualTo("2");
    }

    @Test
    void deleteRemovesTheApiButNeverIdOne() {
        JsonNode api = saveApi("g", "GET", "none", 0, "1");

        postOk("/gcpaas/api/delete/" + api.path("id").asText(), null);

        assertThat(info(api).isNull()).isTrue();
        // Id 1 is refused by the delete endpoint with its own fixed message.
        assertRefused(post("/gcpaas/api/delete/1", null), "\u8be5\u8282\u70b9\u4e0d\u5141\u8bb8\u5220\u9664");
    }

    @Test
    void updateAppSecretChangesOnlyTheSecretAndIsRefusedForNone() {
        JsonNode api = saveApi("g", "GET", "AK/SK", 0, "1");
        JsonNode none = saveApi("g", "GET", "none", 0, "1");

        postOk("/gcpaas/api/updateAppSecret/" + api.path("id").asText(), null);

        JsonNode after = info(api);
        // The secret is regenerated at the same 32-character length while the appId stays. An API
        // with auth "none" has no secret to rotate and is refused.
        assertThat(after.path("appSecret").asText()).hasSize(32).isNotEqualTo(api.path("appSecret").asText());
        assertThat(after.path("appId").asText()).isEqualTo(api.path("appId").asText());
        assertRefused(post("/gcpaas/api/updateAppSecret/" + none.path("id").asText(), null), "该接口无需认证");
    }

    @Test
    void updateDocChangesTheInvokeManual() {
        JsonNode api = saveApi("g", "GET", "none", 0, "1");

        // Calls the service directly. The check that groovyScript stays "1" shows that only the
        // manual changes.
        apiService.updateDoc(api.path("id").asText(), "# manual");

        assertThat(info(api).path("invokeManual").asText()).isEqualTo("# manual");
        assertThat(info(api).path("groovyScript").asText()).isEqualTo("1");
    }
}
