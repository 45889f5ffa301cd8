/*
 * Stores uploaded files on disk under a configured root and records each one through IFileInfoDao,
 * then reads those records back as DTOs or packages the stored files for download. saveFile is the
 * shared upload path: it validates the extension and business module, builds a dated relative path
 * with a random name, inserts the record and writes the bytes. importFile and decompress both go
 * through it, and decompress then unpacks the archive and records each extracted file of a known
 * type. The rootPath field is shared state: getRootPath appends a trailing separator to it in
 * place, so later methods can simply concatenate it with a relative path.
 */
package com.talvirio.filesystem.business.impl;

import com.talvirio.component.authority.UserInfo;
import com.talvirio.component.authority.UserSessionContext;
import com.talvirio.component.dto.FileExportDto;
import com.talvirio.component.exception.BusinessException;
import com.talvirio.component.utils.IdGenerator;
import com.talvirio.component.utils.ZipUtils;
import com.talvirio.filesystem.business.IFileInfoBusiness;
import com.talvirio.filesystem.dao.IFileInfoDao;
import com.talvirio.filesystem.dto.FileInfoDto;
import com.talvirio.filesystem.dto.FileQueryDto;
import com.talvirio.metadata.enumeration.filesystem.BusinessModule;
import com.talvirio.metadata.enumeration.filesystem.FileInfoType;
import com.talvirio.po.filesystem.FileInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.plexus.util.FileUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FileInfoBusinessImpl implements IFileInfoBusiness{

	@Autowired
	private IFileInfoDao fileInfoDao;

	/**
	 * Read through the expression from the "config" bean; getRootPath may rewrite it by appending
	 * a separator.
	 */
	@Value("#{config['filesystem.location']}")
	private String rootPath;

	@Override
	@Transactional
	public FileInfoDto importFile(MultipartFile file, String businessModule) {
		return saveFile(file, businessModule, null);
	}

	/**
	 * When type is null the file type comes from the extension; otherwise the extension must equal
	 * type ignoring case, so decompress passing the ZIP type rejects a "data.rar" upload.
	 */
	private FileInfoDto saveFile(MultipartFile file, String businessModule, String type) {
		FileInfo fileInfo = new FileInfo();
		fileInfo.setFileName(file.getOriginalFilename());
		fileInfo.setFileSize(file.getSize());
		String extension = FileUtils.extension(file.getOriginalFilename());
		if (StringUtils.isBlank(extension)) {
			throw new BusinessException("未知的文件类型");
		}
		
		// The -1 sentinel is kept only until one of the branches below assigns a real code or
		// throws.
		Integer fileInfoTypeCode = -1;
		if (StringUtils.isBlank(type)) {
			fileInfoTypeCode = FileInfoType.getCode(extension);
			if(fileInfoTypeCode == -1) {
				throw new BusinessException("未匹配到系统配置的文件类型");
			}
		}else {
			if(!type.equalsIgnoreCase(extension)) {
				throw new BusinessException("未知的" + type + "格式文件");
			}else {
				fileInfoTypeCode = FileInfoType.getCode(type);
			}
		}
		fileInfo.setFileType(fileInfoTypeCode);
		
		// Any module name the enum does not know maps to -1 and aborts the upload here, so later
		// code can treat the module code as valid.
		Integer businessModuleCode = BusinessModule.getCode(businessModule);
		if(businessModuleCode == -1) {
			throw new BusinessException("未知的业务模块");
		}
		fileInfo.setBusinessModule(businessModuleCode);
		
		String fileName = this.renameFileName(file.getOriginalFilename());
		
		// mkDirByDate also normalizes rootPath through getRootPath, which the transferTo call
		// below relies on when it concatenates rootPath with the relative path.
		String relativePath  = this.mkDirByDate().append(fileName).toString();
		fileInfo.setFileUrl(relativePath);
		
		UserInfo userInfo = UserSessionContext.getUserSession().getUserInfo();
		fileInfo.setUploadUserId(userInfo.getUserId());
		// The record is added before the bytes are written; a failed transfer throws out of the
		// transactional caller after this insert.
		this.fileInfoDao.add(fileInfo);
		
		try {
			file.transferTo(new File(rootPath + relativePath));
		} catch (Exception e) {
			throw new BusinessException("上传文件失败：" + e.getMessage());
		}
		FileInfoDto fileInfoDto = new FileInfoDto();
		try {
			BeanUtils.copyProperties(fileInfo, fileInfoDto);
			fileInfoDto.setBusinessModuleName(BusinessModule.getName(fileInfo.getBusinessModule()));
			fileInfoDto.setFileTypeName(FileInfoType.getType(fileInfo.getFileType()));
		} catch (Exception e) {
			throw new BusinessException("文件转换失败");
		}
		return fileInfoDto;
	}

	@Override
	public FileExportDto exportFile(String fileId) {
		FileInfo fileInfo = this.fileInfoDao.getItemById(fileId);
		if(fileInfo == null) {
			throw new BusinessException("文件信息不存在");
		}
		// fileUrl is stored relative to the root, so the absolute path is rebuilt from the current
		// rootPath.
		String url = this.getRootPath() + fileInfo.getFileUrl();
		File file = new File(url);
		if(file.exists() && !file.isDirectory()) {
			FileExportDto fileExportDto = new FileExportDto();
			fileExportDto.setFile(file);
			// The download keeps the original upload name rather than the generated UUID name on
			// disk.
			fileExportDto.setFileName(fileInfo.getFileName());
			return fileExportDto;
		}else {
			throw new BusinessException("文件不存在");
		}
	}

	@Override
	public FileInfoDto getItem(String fileId) {
		FileInfo fileInfo = this.fileInfoDao.getItemById(fileId);
		if(fileInfo == null) {
			throw new BusinessException("文件信息不存在");
		}
		FileInfoDto fileInfoDto = new FileInfoDto();
		BeanUtils.copyProperties(fileInfo, fileInfoDto);
		fileInfoDto.setBusinessModuleName(BusinessModule.getName(fileInfo.getBusinessModule()));
		fileInfoDto.setFileTypeName(FileInfoType.getType(fileInfo.getFileType()));
		return fileInfoDto;
	}

	@Override
	public List<FileInfoDto> getList(FileQueryDto fileQueryDto) {
		List<FileInfo> list = this.fileInfoDao.getList(fileQueryDto);
		List<FileInfoDto> resultList = new ArrayList<FileInfoDto>();
		// A null list from the DAO yields an empty list rather than null.
		if(list == null) {
			return resultList;
		}
		for (FileInfo fileInfo : list) {
			FileInfoDto fileInfoDto = new FileInfoDto();
			BeanUtils.copyProperties(fileInfo, fileInfoDto);
			fileInfoDto.setBusinessModuleName(BusinessModule.getName(fileInfo.getBusinessModule()));
			fileInfoDto.setFileTypeName(FileInfoType.getType(fileInfo.getFileType()));
			resultList.add(fileInfoDto);
		}
		return resultList;
	}

	/**
	 * 按年月日建立文件夹
	 * 
	 * @return StringBuffer
	 */
	private StringBuffer mkDirByDate() {
		// Builds the relative path year, then month, then day, creating each level in turn,
		// because File.mkdir only creates the last directory of a path.
		rootPath = this.getRootPath();
		StringBuffer path = new StringBuffer();
		Calendar date = Calendar.getInstance();
		SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
		String nameYear = formatYear.format(date.getTime());
		path.append(nameYear);
		File fileYear = new File(rootPath + path.toString());
		if (!fileYear.exists() || (fileYear.exists() && !fileYear.isDirectory()))
			fileYear.mkdir();
		SimpleDateFormat formatMonth = new SimpleDateFormat("MM");
		String nameMonth = formatMonth.format(date.getTime());
		path.append(File.separatorChar).append(nameMonth);
		File fileMonth = new File(rootPath + path.toString());
		if (!fileMonth.exists() || (fileMonth.exists() && !fileMonth.isDirectory()))
			fileMonth.mkdir();
		SimpleDateFormat formatDay = new SimpleDateFormat("dd");
		String nameDay = formatDay.format(date.getTime());
		path.append(File.separatorChar).append(nameDay);
		File fileDay = new File(rootPath + path.toString());
		if (!fileDay.exists() || (fileDay.exists() && !fileDay.isDirectory())) {
			fileDay.mkdir();
		}
		// The trailing separator lets callers append a file name directly, giving
		// "yyyy/MM/dd/<name>" with the platform separator.
		return (path.append(File.separatorChar));
	}

	/**
	 * 重命名文件名
	 * 
	 * @param fileName
	 *            ：源文件名
	 * @return String
	 */
	private String renameFileName(String fileName) {
		// Only the extension survives, so "report.pdf" becomes "<uuid>.pdf" and two uploads with
		// the same name never share a path.
		StringBuffer name = new StringBuffer();
		name.append(IdGenerator.uuid());
		name.append(".");
		name.append(FileUtils.extension(fileName));
		return name.toString();
	}

	/**
	 * 获得根目录
	 */
	private String getRootPath() {
		// Mutates the shared field, so the separator is appended at most once, on the first call.
		if (!rootPath.endsWith(String.valueOf(File.separatorChar))) {
			rootPath = rootPath + File.separatorChar;
		}
		File rootDir = new File(rootPath);
		if (!rootDir.exists() || (rootDir.exists() && !rootDir.isDirectory())) {
			rootDir.mkdir();
		}
		return rootPath;
	}

	@Override
	public FileExportDto exportFile(FileQueryDto fileQueryDto) {
		List<FileInfo> list = this.fileInfoDao.getList(fileQueryDto);
		FileExportDto exportDto = new FileExportDto();
		try {
			
			// The archive name comes from the query itself, e.g. a query named "contracts" yields
			// "contracts.zip".
			String fileName = fileQueryDto.getFileName() + ".zip";
			
			// Staging folder with a random name inside today's dated folder; it receives copies of
			// the matching files and is removed after zipping.
			String destination = this.getRootPath() + mkDirByDate() + IdGenerator.uuid();
			File destinationFile = new File(destination);
			destinationFile.mkdir();
			// Every batch export zips into its own folder under today's "zip" folder, so parallel
			// exports never delete each other's archive; getZip removes the folder once it is sent.
			String zipPath = this.getRootPath() + mkDirByDate() + "zip" + File.separatorChar + IdGenerator.uuid();
			File zipPathFile = new File(zipPath);
			FileUtils.forceDelete(zipPathFile);
			
			if(list != null && list.size() > 0) {
				for (FileInfo bean : list) {
					String url = this.getRootPath() + bean.getFileUrl();
					File file = new File(url);
					// Each copy takes only the last component of the original name, and the
					// canonical-parent check below copies it only when it resolves to a file
					// directly inside the staging folder.
					File target = new File(destinationFile, new File(bean.getFileName()).getName());
					if(file.exists() && destinationFile.getCanonicalFile().equals(target.getCanonicalFile().getParentFile())) {
						FileUtils.copyFile(file, target);
					}
				}
			}
			// The archive is written as zipPath/fileName, which is the file handed back in the
			// export DTO.
			ZipUtils.zip(destination, zipPath, fileName);
			exportDto.setFile(new File(zipPath + File.separatorChar + fileName));
			exportDto.setFileName(fileName);
			FileUtils.deleteDirectory(new File(destination));
		}catch (Exception e) {
			throw new BusinessException("导出文件失败：" + e.getMessage());
		}
		return exportDto;
	}

	@Override
	@Transactional
	public List<FileInfoDto> decompress(MultipartFile file, String businessModule) {
		try {
			// Forcing the ZIP type makes saveFile reject any upload whose extension is not zip
			// before anything is unpacked.
			FileInfoDto fileInfo = this.saveFile(file, businessModule, FileInfoType.ZIP.getType());
			String zipFilePath = this.getRootPath() + fileInfo.getFileUrl();
			// Extraction goes into the zip's own dated folder: "yyyy/MM/dd/<uuid>.zip" gives
			// "yyyy/MM/dd".
			String unzipFilePath = this.getUnzipFilePath(fileInfo.getFileUrl());
			List<File> fileList = ZipUtils.unzip(zipFilePath, this.getRootPath() + unzipFilePath, false);
			// Already validated by saveFile, so this code is never -1 here.
			Integer moduleCode = BusinessModule.getCode(businessModule);
			String userId = UserSessionContext.getUserSession().getUserInfo().getUserId();
			List<FileInfoDto> list = new ArrayList<FileInfoDto>();
			for (File fileItem : fileList) {
				FileInfo fileBean = new FileInfo();
				fileBean.setBusinessModule(moduleCode);
				fileBean.setFileName(fileItem.getName());
				fileBean.setFileSize(fileItem.length());
				String extension = FileUtils.extension(fileItem.getName());
				// Extracted files with an extension the system knows are renamed to a UUID name,
				// recorded and returned; every other extracted file is deleted from disk.
				if(FileInfoType.getCode(extension) != -1){
					fileBean.setFileType(FileInfoType.getCode(extension));
					String fileName = this.renameFileName(fileItem.getName());
					String fileUrl = unzipFilePath + File.separatorChar + fileName;
					fileBean.setFileUrl(fileUrl);
					fileBean.setUploadUserId(userId);
					fileItem.renameTo(new File(this.getRootPath() + fileUrl));
					fileInfoDao.add(fileBean);
					FileInfoDto fileInfoDto = new FileInfoDto();
					BeanUtils.copyProperties(fileBean, fileInfoDto);
					fileInfoDto.setBusinessModuleName(BusinessModule.getName(fileBean.getBusinessModule()));
					fileInfoDto.setFileTypeName(FileInfoType.getType(fileBean.getFileType()));
					list.add(fileInfoDto);
				}else {
					fileItem.delete();
				}
			}
			return list;
		}catch (Exception e) {
			throw new BusinessException("解压文件失败：" + e.getMessage());
		}
	}

	private String getUnzipFilePath(String path) {
		// Cuts at the last separator, dropping the file name; it relies on saveFile having built
		// the URL with File.separatorChar.
		return path.substring(0, path.lastIndexOf(File.separatorChar));
	}
}
