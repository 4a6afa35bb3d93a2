/*
 * Tracks one worksheet while its rows are written through a FileWriter. A one-based row counter is
 * advanced after each row and yields the row total, the index yields the sheet id, and the widest
 * column count only grows.
 */
package com.solmeren.gcpaas.ooxml.excel.bean;

import java.io.FileWriter;

public class ExcelSheet {

    private FileWriter sheetXmlWriter;
    private int currentRowIndex = 1;
    private int index = 1;
    private int id;
    private String name = "sheet";
    private int totalRow;
    private int maxCol;

    public FileWriter getSheetXmlWriter() {
        return sheetXmlWriter;
    }

    public void setSheetXmlWriter(FileWriter sheetXmlWriter) {
        this.sheetXmlWriter = sheetXmlWriter;
    }

    public int getCurrentRowIndex() {
        return currentRowIndex;
    }

    public void incrementCurrentRowIndex() {
        this.currentRowIndex++;
    }

    public void setCurrentRowIndex(int currentRowIndex) {
        this.currentRowIndex = currentRowIndex;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // the sheet id is derived from the index, offset by 10
    public int getId() {
        // With the default index 1, the id is 11.
        return 10 + this.index;
    }

    public int getTotalRow() {
        // The counter starts at 1, so a fresh sheet gives 1 - 1 = 0, and after three increments it
        // gives 4 - 1 = 3.
        return currentRowIndex - 1;
    }

    public int getMaxCol() {
        return maxCol;
    }

    public void resetMaxCol(int newCol) {
        // Keeps the maximum: with maxCol at 5, a call with 3 leaves 5 and a call with 8 sets 8.
        if(newCol > this.maxCol) {
            this.maxCol = newCol;
        }
    }
}
