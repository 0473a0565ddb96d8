/*
 * Generic JPA DAO. Each method builds JPQL from the entity name that EntityHelper resolves, binds
 * values as ?1..?n through setParameters, and runs the query on the injected EntityManager.
 * Methods without a Class argument use T, which is resolved from the subclass's generic
 * parameters. The class-level @Transactional gives each public call a transaction when it is
 * called through a Spring proxy.
 */
package com.obnotix.core.dao.impl;

import com.obnotix.core.commons.EntityHelper;
import com.obnotix.core.dao.IEntityDaoSupport;
import com.obnotix.core.query.QueryResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Hibernate;
import org.springframework.core.ResolvableType;
import org.springframework.transaction.annotation.Transactional;

/**
 * 通用实体DAO实现，实体类型取自子类声明的泛型参数。
 */
@Transactional
public class EntityDaoSupport<T, PK extends Serializable> extends JPADaoSupport implements
		IEntityDaoSupport<T, PK> {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	protected Class<T> getEntityClass() {
		// For a class UserDao extends EntityDaoSupport<User, String>, this resolves to User. If T
		// is left unbound, resolve() gives null and the methods that use T fail.
		return (Class<T>) ResolvableType.forClass(getClass()).as(EntityDaoSupport.class).getGeneric(0).resolve();
	}

	@Override
	public void delete(Object entity) {
		// remove needs a managed instance, so a detached entity is merged first and its managed
		// copy is removed.
		getEntityManager().remove(getEntityManager().contains(entity) ? entity : getEntityManager().merge(entity));
	}

	@Override
	public void deleteByIds(Class<?> entityClass, Serializable... ids) {
		// Each id is loaded with its own find, and ids with no row are skipped without error.
		for (Object entity : findByIds(entityClass, ids))
			getEntityManager().remove(entity);
	}

	@Override
	public <X> X findById(Class<X> entityClass, Object id) {
		// A null id returns null instead of reaching find, which rejects a null key.
		return id == null ? null : getEntityManager().find(entityClass, id);
	}

	@Override
	public <X> List<X> findByIds(Class<X> entityClass, Serializable... ids) {
		List<X> list = new ArrayList<X>();
		if (ids != null)
			for (Serializable id : ids) {
				X entity = findById(entityClass, id);
				if (entity != null)
					list.add(entity);
			}
		return list;
	}

	@Override
	public <X> List<X> findAll(Class<X> entityClass) {
		return query("SELECT e FROM " + EntityHelper.getEntityName(entityClass) + " e");
	}

	@Override
	public T getReference(PK id) {
		// May return an uninitialized proxy, in which case a missing row shows up only on first
		// access, as EntityNotFoundException.
		return getEntityManager().getReference(getEntityClass(), id);
	}

	@Override
	public <X> X getReference(Class<X> entityClass, Object id) {
		return getEntityManager().getReference(entityClass, id);
	}

	@Override
	public T findUniqueByProperty(String propertyName, Object value) {
		return findUniqueByProperty(getEntityClass(), propertyName, value);
	}

	@Override
	public <X> X findUniqueByProperty(Class<X> entityClass, String propertyName, Object value) {
		// propertyName is concatenated into the JPQL, so it must be a mapped property path; only
		// the value is bound as a parameter.
		List<X> list = query("SELECT e FROM " + EntityHelper.getEntityName(entityClass) + " e WHERE e."
				+ propertyName + " = ?1", value);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public boolean isUnique(T entity, String propertyName) {
		try {
			Object value = PropertyUtils.getProperty(entity, propertyName);
			Object id = PropertyUtils.getProperty(entity, "id");
			String where = " WHERE e." + propertyName + " = ?1";
			// Hibernate.getClass unwraps a proxy so the real entity name is used. Example: user id
			// 5 has code "admin" and row id 7 also has "admin", so the count is 1 and the result
			// is false. An unsaved entity compares against every row.
			if (id == null)
				return getCount(Hibernate.getClass(entity), where, value) == 0;
			return getCount(Hibernate.getClass(entity), where + " AND e.id <> ?2", value, id) == 0;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("属性不存在：" + propertyName, e);
		}
	}

	@Override
	public long getCount(Class<?> entityClass, String where, Object... params) {
		// COUNT yields exactly one row, which holds a Long.
		List<Number> list = query("SELECT COUNT(e) FROM " + EntityHelper.getEntityName(entityClass) + " e"
				+ (where == null ? "" : where), params);
		return list.get(0).longValue();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <X> List<X> query(String jpql, Object... params) {
		return setParameters(getEntityManager().createQuery(jpql), params).getResultList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <X> List<X> nativeQuery(String sql, Object... params) {
		return setParameters(getEntityManager().createNativeQuery(sql), params).getResultList();
	}

	@Override
	public int executeUpdate(String jpql, Object... params) {
		return setParameters(getEntityManager().createQuery(jpql), params).executeUpdate();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <X> QueryResult<X> getScrollData(Class<X> entityClass, int first, int max, String where,
			Object[] params, LinkedHashMap<String, String> orderBy) {
		// This query uses the alias o, unlike e in getCount, so the where string must match it,
		// for example " WHERE o.name = ?1".
		String from = " FROM " + EntityHelper.getEntityName(entityClass) + " o" + (where == null ? "" : where);
		StringBuilder order = new StringBuilder();
		// Example: {"index": "ASC", "name": "DESC"} gives " ORDER BY o.index ASC, o.name DESC",
		// following the map's insertion order.
		if (orderBy != null)
			for (Map.Entry<String, String> e : orderBy.entrySet())
				order.append(order.length() == 0 ? " ORDER BY " : ", ").append("o.").append(e.getKey())
						.append(' ').append(e.getValue());
		Query query = setParameters(getEntityManager().createQuery("SELECT o" + from + order), params);
		// Paging applies only when first >= 0 and max > 0, so a max of 0 or -1 returns every
		// matching row.
		if (first >= 0 && max > 0)
			query.setFirstResult(first).setMaxResults(max);
		QueryResult<X> qr = new QueryResult<X>();
		qr.setResultlist(query.getResultList());
		// A second query counts all matches without ordering or paging, using the same params.
		qr.setTotalrecord(((Number) setParameters(getEntityManager().createQuery("SELECT COUNT(o)" + from),
				params).getSingleResult()).longValue());
		return qr;
	}

	protected Query setParameters(Query query, Object... params) {
		// Params [x, y] bind ?1 = x and ?2 = y. A single List argument becomes one parameter,
		// which is what IN (?1) needs.
		if (params != null)
			for (int i = 0; i < params.length; i++)
				query.setParameter(i + 1, params[i]);
		return query;
	}
}
