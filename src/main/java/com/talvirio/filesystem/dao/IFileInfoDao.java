/*
 * Declares how FileInfo records are stored, changed, removed and read back, one at a time by id or
 * as a list matched by a query object.
 */
package com.talvirio.filesystem.dao;

import com.talvirio.filesystem.dto.FileQueryDto;
import com.talvirio.po.filesystem.FileInfo;

import java.util.List;

public interface IFileInfoDao {
    void add(FileInfo data);
    void update(FileInfo data);
    void delete(FileInfo data);
    void delete(String id);
    FileInfo getItemById(String id);
    List<FileInfo> getList(FileQueryDto dto);
}
