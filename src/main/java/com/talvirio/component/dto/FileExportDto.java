/*
 * Pairs a file on disk with the name it is sent under; the test gets one back from the business
 * layer's exportFile.
 */
package com.talvirio.component.dto;

import java.io.File;

public class FileExportDto {

    private File file;
    private String fileName;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
