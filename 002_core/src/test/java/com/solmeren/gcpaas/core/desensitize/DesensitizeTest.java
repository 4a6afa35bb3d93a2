/*
 * Checks masking of sensitive strings in two ways: through Jackson serialization of fields
 * carrying the Desensitize annotation, and through direct DesensitizeUtils calls. The Customer
 * fixture is written to JSON and read back as a tree, so each field's output text can be compared.
 */
package com.solmeren.gcpaas.core.desensitize;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class DesensitizeTest {

    /**
     * The name field holds the same digits as phone but has no annotation, so it shows that only
     * annotated fields are masked.
     */
    static class Customer {

        @Desensitize(regex = Desensitize.Default.PHONE.regex, replacement = Desensitize.Default.PHONE.replacement)
        public String phone = "13800000000";

        @Desensitize(regex = Desensitize.Default.EMAIL.regex, replacement = Desensitize.Default.EMAIL.replacement)
        public String email = "13800000000@163.com";

        /**
         * Left null, so the test shows that a null value is written as JSON null rather than
         * masked.
         */
        @Desensitize(regex = Desensitize.Default.PASSWORD.regex, replacement = Desensitize.Default.PASSWORD.replacement)
        public String password;

        public String name = "13800000000";

        /**
         * With no arguments, the annotation's default rule turns abc into three asterisks.
         */
        @Desensitize
        public String code = "abc";
    }

    @Test
    void jacksonMasksEachAnnotatedFieldByItsOwnRule() throws Exception {
        JsonNode json = new ObjectMapper().readTree(new ObjectMapper().writeValueAsString(new Customer()));

        assertThat(json.path("phone").asText()).isEqualTo("138****0000");
        assertThat(json.path("email").asText()).isEqualTo("138***@163.com");
        assertThat(json.path("password").isNull()).isTrue();
        assertThat(json.path("name").asText()).isEqualTo("13800000000");
        assertThat(json.path("code").asText()).isEqualTo("***");
    }

    @Test
    void utilsMaskIdCardsPhonesEmailsPasswordsAndCustomPatterns() {
        // Keeps the first six and last four of the eighteen characters and masks the middle eight.
        assertThat(DesensitizeUtils.idCard("123456200001011234")).isEqualTo("123456********1234");
        assertThat(DesensitizeUtils.phone("13800000000")).isEqualTo("138****0000");
        assertThat(DesensitizeUtils.email("1234567890@qq.com")).isEqualTo("123***@qq.com");
        assertThat(DesensitizeUtils.password("s3cret!")).isEqualTo("***");
        assertThat(DesensitizeUtils.custom("abc-123", "[0-9]", "#")).isEqualTo("abc-###");
    }
}
