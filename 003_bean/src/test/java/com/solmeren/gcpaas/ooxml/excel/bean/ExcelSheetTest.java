/*
 * Checks ExcelSheet bookkeeping: three row increments give a total of three and a current index of
 * four. resetMaxCol keeps the larger width, and index 2 yields id 12.
 */
package com.solmeren.gcpaas.ooxml.excel.bean;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class ExcelSheetTest {

    @Test
    void sheetCountsRowsKeepsTheWidestColumnAndDerivesItsId() {
        ExcelSheet sheet = new ExcelSheet();
        sheet.incrementCurrentRowIndex();
        sheet.incrementCurrentRowIndex();
        sheet.incrementCurrentRowIndex();
        sheet.resetMaxCol(7);
        // Three is smaller than the stored seven, so the maximum stays seven.
        sheet.resetMaxCol(3);
        sheet.setIndex(2);

        assertThat(sheet.getTotalRow()).isEqualTo(3);
        assertThat(sheet.getCurrentRowIndex()).isEqualTo(4);
        assertThat(sheet.getMaxCol()).isEqualTo(7);
        assertThat(sheet.getId()).isEqualTo(12);
    }
}
