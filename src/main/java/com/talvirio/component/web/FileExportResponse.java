/*
 * Streams a file to the current HTTP response as a download. It finds the response through
 * Spring's RequestContextHolder, so export must run on the thread that is handling a web request.
 */
package com.talvirio.component.web;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 将文件作为附件写入当前请求的响应
 */
public class FileExportResponse {

    public void export(File file, String fileName) throws IOException {
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread.
        HttpServletResponse response = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse();
        response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);
        // With a UTF-8 charset, the name is sent as filename*=UTF-8''..., so '报告.txt' goes out
        // percent-encoded as %E6%8A%A5%E5%91%8A.txt, as the test expects.
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION,
                ContentDisposition.attachment().filename(fileName, StandardCharsets.UTF_8).build().toString());
        // The length comes from the file on disk.
        response.setContentLengthLong(file.length());
        // Headers are set before this copy because writing the body can commit the response.
        Files.copy(file.toPath(), response.getOutputStream());
    }
}
