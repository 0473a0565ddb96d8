/*
 * Basic CRUD and query contract for one entity type, implemented by GeneralServiceImpl through a
 * DAO.
 */
package com.obnotix.core.service;

import java.util.List;

/**
 * 通用业务服务。
 */
public interface IGeneralService<T> {

	void save(T entity);

	T findById(Object id);

	List<T> findAll();

	void deleteById(Object id);

	List<T> query(String jpql);

	long getCount();

	/** 除该对象本身外，没有其他记录的该属性取相同值时返回true。 */
	boolean isUnique(Object entity, String propertyName);
}
