/*
 * Contract of the generic DAO that EntityDaoSupport implements. Where-fragments and JPQL are
 * passed as strings and their values are bound as positional parameters.
 */
package com.obnotix.core.dao;

import com.obnotix.core.query.QueryResult;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

import javax.persistence.EntityManager;

/**
 * 通用实体DAO。带Class参数的方法可用于任意实体，其余方法针对T。
 * JPQL参数为位置参数 ?1..?n。
 */
public interface IEntityDaoSupport<T, PK extends Serializable> {

	EntityManager getEntityManager();

	/** 新对象持久化，游离对象合并；id留在传入的对象上。 */
	void save(Object entity);

	void delete(Object entity);

	void deleteByIds(Class<?> entityClass, Serializable... ids);

	<X> X findById(Class<X> entityClass, Object id);

	<X> List<X> findByIds(Class<X> entityClass, Serializable... ids);

	<X> List<X> findAll(Class<X> entityClass);

	T getReference(PK id);

	<X> X getReference(Class<X> entityClass, Object id);

	/**
	 * When several rows match, the implementation returns the first one the query yields.
	 */
	T findUniqueByProperty(String propertyName, Object value);

	<X> X findUniqueByProperty(Class<X> entityClass, String propertyName, Object value);

	/** 除该对象本身外，没有其他记录的该属性取相同值时返回true。 */
	boolean isUnique(T entity, String propertyName);

	/**
	 * The where string is appended after "FROM Entity e", so it must start with a space and use
	 * the alias e, for example " WHERE e.code = ?1".
	 */
	long getCount(Class<?> entityClass, String where, Object... params);

	<X> List<X> query(String jpql, Object... params);

	<X> List<X> nativeQuery(String sql, Object... params);

	/**
	 * Returns the number of rows updated or deleted.
	 */
	int executeUpdate(String jpql, Object... params);

	/** first从0开始；where以" WHERE"开头，可为空；params可为null。 */
	<X> QueryResult<X> getScrollData(Class<X> entityClass, int first, int max, String where,
			Object[] params, LinkedHashMap<String, String> orderBy);
}
