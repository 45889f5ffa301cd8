/*
 * Exposes file storage over HTTP under /filesystem, leaving all the work to an injected file
 * business service and only shaping what it returns. The upload, lookup, list and decompress
 * endpoints wrap the service's result in a ResultResponse as its data. The two download endpoints
 * instead hand the service's export file and name to a FileExportResponse and return nothing. The
 * zip download also removes the folder that held the exported file once the export has finished.
 */
package com.talvirio.filesystem.service.controller;

import com.talvirio.component.dto.FileExportDto;
import com.talvirio.component.web.FileExportResponse;
import com.talvirio.component.web.ResultResponse;
import com.talvirio.filesystem.business.IFileInfoBusiness;
import com.talvirio.filesystem.dto.FileInfoDto;
import com.talvirio.filesystem.dto.FileQueryDto;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.plexus.util.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(value = "/filesystem")
public class FileInfoController {

    @Autowired
    private IFileInfoBusiness fileInfoBusiness;

    /**
     * 导出单个文件
     * @param id
     * @param request
     */
    @RequestMapping(value = "/exportFile", method = RequestMethod.GET)
    public void exportFile(@RequestParam(value = "fileId", required = true, defaultValue = "") String id,
                           HttpServletRequest request) throws IOException {
        FileExportResponse export = new FileExportResponse();
        // The service turns the requested id into the file and download name that are then given
        // to the exporter.
        FileExportDto exportDto = fileInfoBusiness.exportFile(id);

        export.export(exportDto.getFile(), exportDto.getFileName());
    }

    /**
     * 导入单个文件
     * @param file
     * @param businessModule
     * @param request
     * @return
     */
    @RequestMapping(value = "/importFile", method = RequestMethod.POST)
    public ResultResponse importFile(@RequestParam(value = "file", required = true) MultipartFile file,
                                     @RequestParam(value = "businessModule", required = false, defaultValue = "") String businessModule,
                                     HttpServletRequest request) throws IOException {
        ResultResponse result = new ResultResponse();
        // businessModule is optional and arrives as an empty string when omitted; it goes to the
        // service with the uploaded file, and the record the service returns becomes the response
        // data.
        FileInfoDto fileInfo = fileInfoBusiness.importFile(file, businessModule);

        result.setData(fileInfo);

        return result;
    }

    /***
     * 通过ID获取文件信息dto
     * @param id
     * @return
     */
    @RequestMapping(value = "/getItem", method = RequestMethod.GET)
    public ResultResponse getItem(@RequestParam(value = "id", required = true, defaultValue = "") String id) {
        ResultResponse result = new ResultResponse();

        FileInfoDto fileInfo = fileInfoBusiness.getItem(id);

        result.setData(fileInfo);

        return result;
    }

    @RequestMapping(value = "/getList", method = RequestMethod.GET)
    public ResultResponse getList(@RequestParam(value = "ids[]", required = true, defaultValue = "") List<String> ids) {
        ResultResponse result = new ResultResponse();

        // The ids arrive through the array-style parameter ids[] and are wrapped in a
        // FileQueryDto, the same query shape the DAO's list lookup takes.
        FileQueryDto queryDto = new FileQueryDto();
        queryDto.setIds(ids);

        List<FileInfoDto> list = fileInfoBusiness.getList(queryDto);

        result.setData(list);

        return result;
    }

    @RequestMapping(value = "/decompress", method = RequestMethod.POST)
    public ResultResponse decompress(@RequestParam(value = "file", required = true) MultipartFile file,
                                     @RequestParam(value = "businessModule", required = false, defaultValue = "") String businessModule) {
        ResultResponse result = new ResultResponse();
        // The service turns the uploaded file and module name into a list of records, which is
        // sent back whole as the response data.
        List<FileInfoDto> list = fileInfoBusiness.decompress(file, businessModule);

        result.setData(list);

        return result;
    }

    @RequestMapping(value = "/getZip", method = RequestMethod.GET)
    public void getZip(FileQueryDto query) throws IOException {
        FileExportResponse export = new FileExportResponse();
        FileExportDto exportDto = fileInfoBusiness.exportFile(query);

        export.export(exportDto.getFile(), exportDto.getFileName());
        // The folder is deleted recursively only after export returns, because the file must still
        // exist while it is written out; if export throws, this deletion is skipped.
        FileUtils.deleteDirectory(exportDto.getFile().getParentFile());
    }

}
