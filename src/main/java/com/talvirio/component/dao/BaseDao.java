/*
 * Generic data access for one entity type through an injected HibernateTemplate: save, update,
 * delete, lookup by id, and HQL queries bound from a bean's properties.
 */
package com.talvirio.component.dao;

import java.io.Serializable;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * 通用数据访问：事务外的查询由 HibernateTemplate 自行打开会话
 */
public class BaseDao<T> {

    @Autowired
    private HibernateTemplate hibernateTemplate;

    public void saveObject(T object) {
        hibernateTemplate.save(object);
    }

    public void updateObject(T object) {
        hibernateTemplate.update(object);
    }

    public void deleteObject(T object) {
        hibernateTemplate.delete(object);
    }

    /**
     * Returns null when no row has that id, as HibernateTemplate.get does; the result is typed
     * Object, so callers cast it.
     */
    public Object getObjectById(Class<T> clazz, Serializable id) {
        return hibernateTemplate.get(clazz, id);
    }

    public void deleteObjectById(Class<T> clazz, Serializable id) {
        // Two steps: the entity is loaded by id first, then the loaded instance is deleted.
        hibernateTemplate.delete(getObjectById(clazz, id));
    }

    /**
     * 按 bean 的同名属性绑定 HQL 的命名参数，集合属性按列表绑定
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    public List<T> getObjectListByHql(String hql, Object bean) {
        // findByValueBean is deprecated in Spring's Hibernate 5 support, hence the suppressed
        // warning, and its raw list is cast without a check.
        return (List<T>) hibernateTemplate.findByValueBean(hql, bean);
    }
}
