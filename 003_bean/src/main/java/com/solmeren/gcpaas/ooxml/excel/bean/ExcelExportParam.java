/*
 * Carries two export settings, the template directory and the name of the Excel file to write, as
 * plain getters and setters.
 */
package com.solmeren.gcpaas.ooxml.excel.bean;

public class ExcelExportParam {

    /**
     * 模板目录
     */
    private String templateExcelDir;
    /**
     * 输出的excel文件名
     */
    private String outFileName;

    public String getTemplateExcelDir() {
        return templateExcelDir;
    }

    public void setTemplateExcelDir(String templateExcelDir) {
        this.templateExcelDir = templateExcelDir;
    }

    public String getOutFileName() {
        return outFileName;
    }

    public void setOutFileName(String outFileName) {
        this.outFileName = outFileName;
    }

}
