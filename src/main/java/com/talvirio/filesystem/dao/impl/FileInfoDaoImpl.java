/*
 * Implements FileInfo persistence on top of the shared BaseDao, which does the actual saving,
 * updating, deleting and loading. Only add changes the entity before handing it on, giving it a
 * fresh id and the current time as its upload time. List queries are built as HQL and run only
 * when the query object carries at least one id.
 */
package com.talvirio.filesystem.dao.impl;

import com.talvirio.component.dao.BaseDao;
import com.talvirio.component.utils.IdGenerator;
import com.talvirio.filesystem.dao.IFileInfoDao;
import com.talvirio.filesystem.dto.FileQueryDto;
import com.talvirio.po.filesystem.FileInfo;

import java.util.Calendar;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class FileInfoDaoImpl extends BaseDao<FileInfo> implements IFileInfoDao {

    @Override
    public void add(FileInfo data) {
        // The id is always generated here, so any fileId the caller set beforehand is overwritten
        // before saving.
        data.setFileId(IdGenerator.uuid());
        data.setUploadTime(Calendar.getInstance().getTime());
        super.saveObject(data);
    }

    @Override
    public void update(FileInfo data) {
        super.updateObject(data);
    }

    @Override
    public void delete(FileInfo data) {
        super.deleteObject(data);
    }

    @Override
    public FileInfo getItemById(String id) {
        return (FileInfo) super.getObjectById(FileInfo.class, id);
    }

    @Override
    public List<FileInfo> getList(FileQueryDto dto) {
        // The 1=1 base lets each filter be appended with a leading "and", whatever filters come
        // before it.
        StringBuffer sb = new StringBuffer("from FileInfo where 1=1 ");
        if (dto != null) {
            if (dto.getIds() != null && dto.getIds().size() > 0) {
                sb.append(" and fileId in:ids");

                // The query object itself goes along with the HQL, which names a single parameter,
                // ids.
                return super.getObjectListByHql(sb.toString(), dto);
            } else {
                // A null query object or an empty id list gives null, not an empty list, so
                // callers must allow for null.
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void delete(String id) {
        super.deleteObjectById(FileInfo.class, id);
    }
}
