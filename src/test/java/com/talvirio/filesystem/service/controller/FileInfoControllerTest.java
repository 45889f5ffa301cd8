/*
 * Drives the file-system web endpoints end to end through MockMvc over the full application
 * context: importing, exporting, listing, decompressing and zipping files, and checking the error
 * messages for bad input. Helper methods send each request with a userId header of 'u1', so it is
 * signed in as that user. Stored bytes are checked on disk by resolving each record's fileUrl
 * against target/filesystem/.
 */
package com.talvirio.filesystem.service.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talvirio.filesystem.business.IFileInfoBusiness;
import com.talvirio.filesystem.dto.FileQueryDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.util.NestedServletException;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:applicationContext.xml")
public class FileInfoControllerTest {

    /**
     * Storage root the application writes to under test; every fileUrl is relative to it.
     */
    private static final String ROOT = "target/filesystem/";
    /**
     * Five bytes shared by uploads and zip entries, which is why the size checks expect 5.
     */
    private static final byte[] TEXT = "hello".getBytes(StandardCharsets.UTF_8);

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private IFileInfoBusiness fileInfoBusiness;

    private MockMvc mockMvc;

    @Before
    public void setUp() {
        // Built from the real web context, so interceptors and controllers run as they do in the
        // application.
        mockMvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    private JsonNode call(MockHttpServletRequestBuilder request) throws Exception {
        // Every call sends userId u1; the last test shows that a request without it gets 401.
        String json = mockMvc.perform(request.header("userId", "u1")).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // Returns only the 'data' node of the JSON body.
        return new ObjectMapper().readTree(json).get("data");
    }

    private JsonNode upload(String url, String name, byte[] content, String module) throws Exception {
        // The content type is null, so the server sees only the part name 'file', the file name
        // and the bytes.
        return call(multipart(url).file(new MockMultipartFile("file", name, null, content)).param("businessModule", module));
    }

    private String failure(MockHttpServletRequestBuilder request) throws Exception {
        try {
            // With MockMvc, an exception thrown from a handler escapes perform wrapped in
            // NestedServletException, and its cause's message is the text the application set.
            mockMvc.perform(request.header("userId", "u1"));
        } catch (NestedServletException e) {
            return e.getCause().getMessage();
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no exception");
        return null;
    }

    private byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the archive's central directory, so the bytes are read only
        // after the try block.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : names) {
                // Each entry gets the same five bytes; putNextEntry closes the previous entry.
                out.putNextEntry(new ZipEntry(name));
                out.write(TEXT);
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void importFileStoresBytesAndRecord() throws Exception {
        // The upper-case extension checks that type matching ignores case.
        JsonNode data = upload("/filesystem/importFile", "报告.TXT", TEXT, "contract");
        assertEquals("报告.TXT", data.get("fileName").asText());
        assertEquals(5, data.get("fileSize").asInt());
        assertEquals("txt", data.get("fileTypeName").asText());
        // 2 is the code of contract in BusinessModule.
        assertEquals(2, data.get("businessModule").asInt());
        assertEquals("contract", data.get("businessModuleName").asText());
        assertEquals("u1", data.get("uploadUserId").asText());
        assertTrue(data.get("uploadTime").asLong() > 0);
        String fileUrl = data.get("fileUrl").asText();
        // The stored path is three date folders plus a 36-character UUID, keeping the original
        // '.TXT' case; the path is also the assertion message.
        assertTrue(fileUrl, fileUrl.matches("\\d{4}/\\d{2}/\\d{2}/[0-9a-f-]{36}\\.TXT"));
        // The bytes on disk must equal the upload.
        assertArrayEquals(TEXT, Files.readAllBytes(new File(ROOT + fileUrl).toPath()));
    }

    @Test
    public void exportFileSendsAttachmentUnderOriginalName() throws Exception {
        String id = upload("/filesystem/importFile", "报告.txt", TEXT, "contract").get("fileId").asText();
        // The header carries the UTF-8 percent encoding of the original name, and the body must be
        // the raw stored bytes.
        byte[] body = mockMvc.perform(get("/filesystem/exportFile").param("fileId", id).header("userId", "u1"))
                .andExpect(header().string("Content-Disposition", "attachment; filename*=UTF-8''%E6%8A%A5%E5%91%8A.txt"))
                .andReturn().getResponse().getContentAsByteArray();
        assertArrayEquals(TEXT, body);
    }

    @Test
    public void getItemAndGetListReturnRecords() throws Exception {
        String first = upload("/filesystem/importFile", "a.pdf", TEXT, "common").get("fileId").asText();
        String second = upload("/filesystem/importFile", "b.png", TEXT, "project").get("fileId").asText();
        JsonNode item = call(get("/filesystem/getItem").param("id", second));
        assertEquals("b.png", item.get("fileName").asText());
        assertEquals("project", item.get("businessModuleName").asText());
        // Repeating 'ids[]' for both ids binds them as a list; a call with no ids returns an empty
        // list.
        JsonNode list = call(get("/filesystem/getList").param("ids[]", first, second));
        assertEquals(2, list.size());
        assertEquals(0, call(get("/filesystem/getList")).size());
    }

    @Test
    public void decompressRecordsAcceptedEntriesBesideArchive() throws Exception {
        // Of the four entries, c.exe has no accepted extension and is dropped, which leaves three
        // records in archive order; both entries named 'a.txt' are kept.
        JsonNode list = upload("/filesystem/decompress", "pack.ZIP", zip("a.txt", "sub/b.PNG", "c.exe", "sub/a.txt"), "common");
        assertEquals(3, list.size());
        assertEquals("a.txt", list.get(0).get("fileName").asText());
        assertEquals("b.PNG", list.get(1).get("fileName").asText());
        assertEquals("a.txt", list.get(2).get("fileName").asText());
        for (JsonNode item : list) {
            assertArrayEquals(TEXT, Files.readAllBytes(new File(ROOT + item.get("fileUrl").asText()).toPath()));
        }
        // The folder holding b.PNG's stored file must contain no file named a.txt or c.exe and no
        // 'sub' folder, so entries are stored under generated names with directories flattened.
        File folder = new File(ROOT + list.get(1).get("fileUrl").asText()).getParentFile();
        assertFalse(new File(folder, "a.txt").exists());
        assertFalse(new File(folder, "c.exe").exists());
        assertFalse(new File(folder, "sub").exists());
    }

    @Test
    public void getZipPacksFilesUnderOriginalNames() throws Exception {
        String first = upload("/filesystem/importFile", "报告.txt", TEXT, "contract").get("fileId").asText();
        String second = upload("/filesystem/importFile", "b.png", TEXT, "contract").get("fileId").asText();
        // Repeating 'ids' binds the list, and fileName '打包' comes back in the header as 打包.zip,
        // percent-encoded.
        byte[] body = mockMvc.perform(get("/filesystem/getZip").param("ids", first, second).param("fileName", "打包")
                .header("userId", "u1"))
                .andExpect(header().string("Content-Disposition", "attachment; filename*=UTF-8''%E6%89%93%E5%8C%85.zip"))
                .andReturn().getResponse().getContentAsByteArray();
        List<String> names = new ArrayList<String>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(body))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        // Sorted so the check does not depend on entry order inside the archive.
        names.sort(null);
        // The entries carry the original upload names, not the stored UUID names.
        assertEquals("[b.png, 报告.txt]", names.toString());
        // A name containing a slash makes the export fail, with a message that starts with the
        // export-failure prefix.
        assertTrue(failure(get("/filesystem/getZip").param("ids", first).param("fileName", "a/b")).startsWith("导出文件失败："));
    }

    @Test
    public void exportsKeepEachOthersArchives() throws Exception {
        FileQueryDto query = new FileQueryDto();
        query.setIds(Arrays.asList(upload("/filesystem/importFile", "a.txt", TEXT, "common").get("fileId").asText()));
        query.setFileName("first");
        // Calls the business layer directly to get hold of the exported File object.
        File first = fileInfoBusiness.exportFile(query).getFile();
        query.setFileName("second");
        // A second export under another name must leave the first archive in place.
        fileInfoBusiness.exportFile(query);
        assertTrue(first.exists());
    }

    @Test
    public void importFileRejectsUnknownModuleAndType() throws Exception {
        // Three rejection cases: an unknown module name, an extension missing from FileInfoType,
        // and a name with no extension, each with its own message.
        assertEquals("未知的业务模块", failure(multipart("/filesystem/importFile")
                .file(new MockMultipartFile("file", "a.txt", null, TEXT)).param("businessModule", "nope")));
        assertEquals("未匹配到系统配置的文件类型", failure(multipart("/filesystem/importFile")
                .file(new MockMultipartFile("file", "a.exe", null, TEXT)).param("businessModule", "common")));
        assertEquals("未知的文件类型", failure(multipart("/filesystem/importFile")
                .file(new MockMultipartFile("file", "readme", null, TEXT)).param("businessModule", "common")));
    }

    @Test
    public void decompressRejectsNonZipAndBrokenArchive() throws Exception {
        // A name not ending in .zip is refused with a fixed message; a .zip name with bytes that
        // are not an archive fails while unpacking, under the same prefix.
        assertEquals("解压文件失败：未知的zip格式文件", failure(multipart("/filesystem/decompress")
                .file(new MockMultipartFile("file", "a.txt", null, TEXT)).param("businessModule", "common")));
        assertTrue(failure(multipart("/filesystem/decompress")
                .file(new MockMultipartFile("file", "a.zip", null, TEXT)).param("businessModule", "common")).startsWith("解压文件失败："));
    }

    @Test
    public void exportFileRejectsUnknownId() throws Exception {
        // An id with no record gives the not-found message.
        assertEquals("文件信息不存在", failure(get("/filesystem/exportFile").param("fileId", "nope")));
    }

    @Test
    public void requestWithoutUserIsRefused() throws Exception {
        // Without a userId header, the request is answered with 401.
        mockMvc.perform(get("/filesystem/getItem").param("id", "nope")).andExpect(status().isUnauthorized());
    }
}
