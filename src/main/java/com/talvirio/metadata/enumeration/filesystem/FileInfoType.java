/*
 * Lists the accepted file extensions with their codes and converts between the two by linear scan.
 * Extension matching ignores case, while getType returns the lowercase form.
 */
package com.talvirio.metadata.enumeration.filesystem;

/**
 * 系统接受的文件类型：编码与扩展名
 */
public enum FileInfoType {

    DOC(1, "doc"),
    DOCX(2, "docx"),
    XLS(3, "xls"),
    XLSX(4, "xlsx"),
    PPT(5, "ppt"),
    PPTX(6, "pptx"),
    PDF(7, "pdf"),
    TXT(8, "txt"),
    JPG(9, "jpg"),
    JPEG(10, "jpeg"),
    PNG(11, "png"),
    GIF(12, "gif"),
    ZIP(13, "zip");

    private final Integer code;
    private final String type;

    FileInfoType(Integer code, String type) {
        this.code = code;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * For example, 'TXT' and 'txt' both give 8, while 'exe' or null gives -1.
     */
    public static Integer getCode(String type) {
        for (FileInfoType item : values()) {
            if (item.type.equalsIgnoreCase(type)) {
                return item.code;
            }
        }
        return -1;
    }

    /**
     * Returns the lowercase extension, or null for a code that is not listed, such as -1.
     */
    public static String getType(Integer code) {
        for (FileInfoType item : values()) {
            if (item.code.equals(code)) {
                return item.type;
            }
        }
        return null;
    }
}
