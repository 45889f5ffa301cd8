/*
 * Zips the plain files of one folder into an archive, and extracts an archive's file entries to a
 * folder on disk, returning the written files. Both methods use try-with-resources, so the streams
 * or the ZipFile close even when copying throws.
 */
package com.talvirio.component.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * 将 sourceFolder 下的文件压缩为 zipFolder/zipFileName
     */
    public static void zip(String sourceFolder, String zipFolder, String zipFileName) throws IOException {
        // Creates the output folder and any parents; if the folder already exists, mkdirs just
        // returns false.
        new File(zipFolder).mkdirs();
        // Only direct children are listed, and the isFile check below skips subfolders, so nothing
        // nested is archived.
        File[] files = new File(sourceFolder).listFiles();
        try (OutputStream out = new FileOutputStream(new File(zipFolder, zipFileName));
             ZipOutputStream zipOut = new ZipOutputStream(out)) {
            for (File file : files) {
                if (file.isFile()) {
                    // Each entry is named by the bare file name, so the archive is flat.
                    zipOut.putNextEntry(new ZipEntry(file.getName()));
                    Files.copy(file.toPath(), zipOut);
                    zipOut.closeEntry();
                }
            }
        }
    }

    /**
     * 解压 zipFile 到 destFolder，返回解压出的文件
     *
     * @param keepFolders 为 false 时压缩包内的目录不保留，文件直接放在 destFolder 下；
     *                    同名文件已存在时放入以序号命名的子目录，不覆盖
     */
    public static List<File> unzip(String zipFile, String destFolder, boolean keepFolders) throws IOException {
        List<File> files = new ArrayList<File>();
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directory entries are skipped; the folders a file needs are created from its own
                // parent path below.
                if (entry.isDirectory()) {
                    continue;
                }
                // Without keepFolders only the last path part is kept, so 'sub/b.PNG' becomes
                // 'b.PNG'.
                String name = keepFolders ? entry.getName() : new File(entry.getName()).getName();
                File target = new File(destFolder, name);
                // On a clash the file goes to a subfolder named by the count of files extracted so
                // far: for entries 'a.txt' then 'sub/a.txt', the second goes to
                // destFolder/1/a.txt.
                if (!keepFolders && target.exists()) {
                    target = new File(new File(destFolder, String.valueOf(files.size())), name);
                }
                // Creates the parent folder, which is needed both for kept folders and for the
                // numbered subfolder.
                target.getParentFile().mkdirs();
                // With keepFolders true, an existing file at the same path is overwritten.
                Files.copy(zip.getInputStream(entry), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // The list follows the order in which the ZipFile enumerates entries.
                files.add(target);
            }
        }
        return files;
    }
}
