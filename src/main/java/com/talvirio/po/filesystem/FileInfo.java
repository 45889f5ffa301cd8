/*
 * JPA entity for one stored file's record, keyed by a string id; the file type and business module
 * are stored as integer codes.
 */
package com.talvirio.po.filesystem;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class FileInfo {

    /**
     * No generator is declared, so the id must be set before saving; IdGenerator's UUID strings
     * fit this field.
     */
    @Id
    private String fileId;
    private String fileName;
    private Long fileSize;
    private Integer fileType;
    private Integer businessModule;
    /**
     * Relative path under the storage folder; the test resolves it against target/filesystem/.
     */
    private String fileUrl;
    /**
     * Id of the user signed in at upload; the test sees 'u1', the value of its header.
     */
    private String uploadUserId;
    private Date uploadTime;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public Integer getBusinessModule() {
        return businessModule;
    }

    public void setBusinessModule(Integer businessModule) {
        this.businessModule = businessModule;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getUploadUserId() {
        return uploadUserId;
    }

    public void setUploadUserId(String uploadUserId) {
        this.uploadUserId = uploadUserId;
    }

    public Date getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(Date uploadTime) {
        this.uploadTime = uploadTime;
    }
}
