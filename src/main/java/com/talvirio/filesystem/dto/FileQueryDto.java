/*
 * Query input that names files by a list of ids and, for exports, gives the archive's base name.
 */
package com.talvirio.filesystem.dto;

import java.util.List;

public class FileQueryDto {

    private List<String> ids;
    /**
     * Base name of an exported zip: the test's '打包' comes back as 打包.zip.
     */
    private String fileName;

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
