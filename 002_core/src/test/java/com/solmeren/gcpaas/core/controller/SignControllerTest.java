/*
 * Checks that the sign controller turns a log search's start and end dates into a query string.
 * The ampersand and equals separators stay literal, while the date text is percent-encoded.
 */
package com.solmeren.gcpaas.core.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.gcpaas.core.dto.LogSearchDTO;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

class SignControllerTest {

    @Test
    void proxyParamsKeepTheirSeparatorsAndEncodeTheDates() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LogSearchDTO searchDTO = new LogSearchDTO();
        searchDTO.setStartDate(format.parse("2023-06-29 17:00:00"));
        searchDTO.setEndDate(format.parse("2023-06-29 18:00:00"));

        // Each space in the date text becomes %20 and each colon becomes %3A, so 17:00:00 gives
        // 17%3A00%3A00.
        assertThat(new SignController().generateProxyParams(searchDTO))
                .isEqualTo("?startDate=2023-06-29%2017%3A00%3A00&endDate=2023-06-29%2018%3A00%3A00");
    }
}
