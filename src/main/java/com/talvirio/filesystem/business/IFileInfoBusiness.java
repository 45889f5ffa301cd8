package com.talvirio.filesystem.business;

import com.talvirio.component.dto.FileExportDto;
import com.talvirio.filesystem.dto.FileInfoDto;
import com.talvirio.filesystem.dto.FileQueryDto;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * Stores, lists and exports uploaded files by id or by query. A zip upload can be expanded into
 * one record per extracted file, each keeping the given business module.
 */
public interface IFileInfoBusiness {

	/**
	 * 导入文件信息
	 * 
	 * @param multipartFile
	 */
	FileInfoDto importFile(MultipartFile multipartFile, String businessModule);

	/**
	 * 获取要导出文件信息
	 * 
	 * @param fileId
	 * @return
	 */
	FileExportDto exportFile(String fileId);

	/**
	 * 批量导出文件压缩包
	 * 
	 * @param fileQueryDto
	 * @return
	 */
	FileExportDto exportFile(FileQueryDto fileQueryDto);

	/**
	 * 获取文件信息
	 * 
	 * @param fileId
	 * @return
	 */
	FileInfoDto getItem(String fileId);

	/**
	 * 获取文件信息列表
	 * 
	 * @param fileQueryDto
	 * @return
	 */
	List<FileInfoDto> getList(FileQueryDto fileQueryDto);

	/**
	 * 解压zip压缩包
	 * 
	 * @param file
	 * @return
	 */
	List<FileInfoDto> decompress(MultipartFile file, String businessModule);
}
