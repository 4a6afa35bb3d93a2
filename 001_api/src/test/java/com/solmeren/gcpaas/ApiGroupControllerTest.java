/*
 * Exercises the API group endpoints: the group tree with and without a name filter, direct
 * children, reading, renaming, validation, and removal with the parent's hasChildren flag kept in
 * step. Groups are created through saveGroup with unique names, and results are picked out by id
 * with findById, because the tree also holds groups made by other tests.
 */
package com.solmeren.gcpaas;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class ApiGroupControllerTest extends ApiTestBase {

    /**
     * Leaves parentId out entirely for a root group. Guava's ImmutableMap rejects null values, so
     * a null parent cannot go into the map.
     */
    private JsonNode saveGroup(String name, String parentId) {
        return postOk("/gcpaas/api/group/save", parentId == null
                ? Collections.singletonMap("name", name)
                : ImmutableMap.of("name", name, "parentId", parentId));
    }

    /**
     * Linear search over a JSON array by id text. It returns null when the id is not there, and
     * callers use that to assert absence. On a missing node the loop runs zero times, so the
     * result is also null.
     */
    private static JsonNode findById(JsonNode nodes, JsonNode wanted) {
        for (JsonNode node : nodes) {
            if (wanted.path("id").asText().equals(node.path("id").asText())) {
                return node;
            }
        }
        return null;
    }

    private JsonNode getById(JsonNode group) {
        return get("/gcpaas/api/group/getById/" + group.path("id").asText()).getBody().path("data");
    }

    @Test
    void createdChildShowsUnderItsParentInTheTree() {
        JsonNode parent = saveGroup(unique("parent"), null);
        JsonNode child = saveGroup(unique("child"), parent.path("id").asText());

        // An empty name filter returns the whole tree.
        JsonNode tree = get("/gcpaas/api/group/getTree?name=").getBody().path("data");

        JsonNode root = findById(tree, parent);
        assertThat(root).isNotNull();
        assertThat(root.path("hasChildren").asBoolean()).isTrue();
        // Children appear only under their parents, and each child has parentName filled in as the
        // tree is built.
        assertThat(findById(root.path("children"), child).path("parentName").asText()).isEqualTo(parent.path("name").asText());
        assertThat(findById(tree, child)).isNull();
    }

    @Test
    void treeSearchReturnsEachMatchUnderItsAncestorsOnly() {
        JsonNode root = saveGroup(unique("root"), null);
        JsonNode middle = saveGroup(unique("middle"), root.path("id").asText());
        String needle = unique("needle");
        JsonNode leaf = saveGroup(needle, middle.path("id").asText());
        JsonNode other = saveGroup(unique("other"), middle.path("id").asText());

        // Filtering by the leaf's unique name keeps only the chain root, middle, leaf and drops
        // the sibling. The result has one top-level node because no other group matches the unique
        // name.
        JsonNode tree = get("/gcpaas/api/group/getTree?name=" + needle).getBody().path("data");

        assertThat(tree).hasSize(1);
        JsonNode foundMiddle = findById(findById(tree, root).path("children"), middle);
        assertThat(foundMiddle.path("children")).hasSize(1);
        assertThat(findById(foundMiddle.path("children"), leaf)).isNotNull();
        assertThat(findById(foundMiddle.path("children"), other)).isNull();
    }

    @Test
    void directChildrenListsOnlyTheNextLevel() {
        JsonNode parent = saveGroup(unique("parent"), null);
        JsonNode first = saveGroup(unique("first"), parent.path("id").asText());
        JsonNode second = saveGroup(unique("second"), parent.path("id").asText());
        // The grandchild sits under first, so the parent's direct children number 2.
        saveGroup(unique("grandchild"), first.path("id").asText());

        JsonNode children = get("/gcpaas/api/group/getDirectChildren?id=" + parent.path("id").asText()).getBody().path("data");

        assertThat(children).hasSize(2);
        assertThat(findById(children, first)).isNotNull();
        assertThat(findById(children, second)).isNotNull();
    }

    @Test
    void blankParentBecomesRootAndGetByIdReturnsTheGroup() {
        JsonNode group = saveGroup(unique("group"), null);

        JsonNode found = getById(group);

        // A group saved without parentId is stored with 0, the root marker.
        assertThat(found.path("parentId").asText()).isEqualTo("0");
        assertThat(found.path("name").asText()).isEqualTo(group.path("name").asText());
        // An unknown id is refused with a 500 whose message holds the expected text.
        assertRefused(get("/gcpaas/api/group/getById/" + unique("missing")), "\u5206\u7c7b\u4e0d\u5b58\u5728");
    }

    @Test
    void updateKeepsItsOwnNameButNotAnother() {
        JsonNode taken = saveGroup(unique("taken"), null);
        JsonNode group = saveGroup(unique("group"), null);
        String id = group.path("id").asText();

        // Re-saving a group under its own current name passes, so the duplicate check skips the
        // group being updated. The name of a different group is refused.
        postOk("/gcpaas/api/group/update", ImmutableMap.of("id", id, "name", group.path("name").asText()));
        String renamed = unique("renamed");
        postOk("/gcpaas/api/group/update", ImmutableMap.of("id", id, "name", renamed));

        assertThat(getById(group).path("name").asText()).isEqualTo(renamed);
        assertRefused(post("/gcpaas/api/group/update", ImmutableMap.of("id", id, "name", taken.path("name").asText())), "节点名称已存在");
    }

    @Test
    void validationAndDuplicateNamesAreRefused() {
        JsonNode group = saveGroup(unique("group"), null);

        // An empty body fails the name check, and an update without an id fails the Update group.
        assertRefused(post("/gcpaas/api/group/save", Collections.emptyMap()), "名称不能为空");
        assertRefused(post("/gcpaas/api/group/update", Collections.singletonMap("name", unique("x"))), "ID不能为空");
        // A second root group with an existing name is refused on save.
        assertRefused(post("/gcpaas/api/group/save", Collections.singletonMap("name", group.path("name").asText())), "节点名称已存在");
    }

    @Test
    void removingTheLastChildClearsParentHasChildren() {
        JsonNode parent = saveGroup(unique("parent"), null);
        JsonNode child = saveGroup(unique("child"), parent.path("id").asText());
        assertThat(getById(parent).path("hasChildren").asBoolean()).isTrue();

        // Removal answers 200. Afterwards the parent's stored hasChildren reads false and the
        // child is gone, so getById answers 500.
        assertThat(post("/gcpaas/api/group/remove/" + child.path("id").asText(), null).getStatusCodeValue()).isEqualTo(200);

        assertThat(getById(parent).path("hasChildren").asBoolean()).isFalse();
        assertThat(get("/gcpaas/api/group/getById/" + child.path("id").asText()).getStatusCodeValue()).isEqualTo(500);
    }

    @Test
    void groupWithAChildGroupOrAnApiIsNotRemoved() {
        JsonNode parent = saveGroup(unique("parent"), null);
        saveGroup(unique("child"), parent.path("id").asText());
        JsonNode withApi = saveGroup(unique("withApi"), null);
        // The group's id is used as the API's groupId, which ties the API to this group.
        saveApi(withApi.path("id").asText(), "GET", "none", 0, "1");

        // A group with a child group and a group holding an API are each refused with their own
        // message, and the parent still exists afterwards.
        assertRefused(post("/gcpaas/api/group/remove/" + parent.path("id").asText(), null), "当前节点存在关联节点");
        assertRefused(post("/gcpaas/api/group/remove/" + withApi.path("id").asText(), null), "当前节点存在API");
        assertThat(getById(parent).path("id").asText()).isEqualTo(parent.path("id").asText());
    }
}
