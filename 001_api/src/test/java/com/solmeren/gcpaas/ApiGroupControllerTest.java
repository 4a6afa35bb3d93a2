package com.solmeren.gcpaas;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class ApiGroupControllerTest extends ApiTestBase {

    private JsonNode saveGroup(String name, String parentId) {
        return postOk("/gcpaas/api/group/save", parentId == null
                ? Collections.singletonMap("name", name)
                : ImmutableMap.of("name", name, "parentId", parentId));
    }

    private JsonNode findById(JsonNode nodes, String id) {
        for (JsonNode node : nodes) {
            if (id.equals(node.path("id").asText())) {
                return node;
            }
        }
        return null;
    }

    @Test
    void createdChildShowsUnderItsParentInTheTree() {
        JsonNode parent = saveGroup(unique("parent"), null);
        JsonNode child = saveGroup(unique("child"), parent.path("id").asText());

        JsonNode tree = get("/gcpaas/api/group/getTree?name=").getBody().path("data");

        JsonNode root = findById(tree, parent.path("id").asText());
        assertThat(root).isNotNull();
        assertThat(root.path("hasChildren").asBoolean()).isTrue();
        JsonNode treeChild = findById(root.path("children"), child.path("id").asText());
        assertThat(treeChild.path("parentName").asText()).isEqualTo(parent.path("name").asText());
        assertThat(findById(tree, child.path("id").asText())).isNull();
    }
}
