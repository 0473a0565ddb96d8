/*
 * Generic service that forwards CRUD and queries to an injected DAO, taking the entity class from
 * the type argument a subclass binds to T. Filter queries go from a ListPropertyFilter through
 * buildWhere, which writes a JPQL WHERE clause and fills the parameter list in step, to the DAO's
 * query or getScrollData. Class-level @Transactional covers its public methods.
 */
package com.obnotix.core.service.impl;

import com.obnotix.core.commons.EntityHelper;
import com.obnotix.core.dao.IEntityDaoSupport;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.query.PropertyFilter;
import com.obnotix.core.query.QueryResult;
import com.obnotix.core.service.IGeneralService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ResolvableType;
import org.springframework.transaction.annotation.Transactional;

/**
 * 通用业务服务实现：DAO按类型参数D注入，实体类型取自子类声明的泛型参数T。
 */
@Transactional
public class GeneralServiceImpl<T, D extends IEntityDaoSupport<T, ?>> implements IGeneralService<T>,
		Serializable {

	private static final long serialVersionUID = 1L;

	protected transient Log logger = LogFactory.getLog(getClass());

	@Autowired
	private transient D defaultDAO;

	public D getDefaultDAO() {
		return defaultDAO;
	}

	@SuppressWarnings("unchecked")
	protected Class<T> getEntityClass() {
		// Example: a subclass declared as extends GeneralServiceImpl<Dept, SomeDao> resolves to
		// Dept.class; a subclass that leaves T unbound resolves to null.
		return (Class<T>) ResolvableType.forClass(getClass()).as(GeneralServiceImpl.class).getGeneric(0).resolve();
	}

	@Override
	public void save(T entity) {
		getDefaultDAO().save(entity);
	}

	@Override
	public T findById(Object id) {
		return getDefaultDAO().findById(getEntityClass(), id);
	}

	public List<T> findByIds(Object... ids) {
		// Arrays.copyOf into Serializable[] throws ArrayStoreException if an id is not
		// Serializable; null ids pass on as null.
		return getDefaultDAO().findByIds(getEntityClass(),
				ids == null ? null : Arrays.copyOf(ids, ids.length, Serializable[].class));
	}

	@Override
	public List<T> findAll() {
		return getDefaultDAO().findAll(getEntityClass());
	}

	public T findUniqueByProperty(String propertyName, Object value) {
		return getDefaultDAO().findUniqueByProperty(getEntityClass(), propertyName, value);
	}

	@Override
	public List<T> query(String jpql) {
		return getDefaultDAO().query(jpql);
	}

	public List<T> query(String jpql, Object... params) {
		return getDefaultDAO().query(jpql, params);
	}

	@Override
	public long getCount() {
		return getDefaultDAO().getCount(getEntityClass(), null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean isUnique(Object entity, String propertyName) {
		return getDefaultDAO().isUnique((T) entity, propertyName);
	}

	public void deleteById(Object id) {
		// Loads first and deletes the loaded instance; when the lookup yields null nothing is
		// deleted.
		T entity = findById(id);
		if (entity != null)
			getDefaultDAO().delete(entity);
	}

	public void increment(Object id, String property) {
		// Example: for entity Dept and property "index" this runs UPDATE Dept e SET e.index =
		// e.index + 1 WHERE e.id = ?1 with id bound to ?1.
		getDefaultDAO().executeUpdate("UPDATE " + entityName() + " e SET e." + property + " = e." + property
				+ " + 1 WHERE e.id = ?1", id);
	}

	public Number getMaxValue(String property) {
		List<Number> list = getDefaultDAO().query("SELECT MAX(e." + property + ") FROM " + entityName() + " e");
		// JPQL MAX yields one row; on an empty table that row holds null, so null is returned.
		return list.get(0);
	}

	public List<T> findByFilters(ListPropertyFilter filters) {
		List<Object> params = new ArrayList<Object>();
		return getDefaultDAO().query("SELECT o FROM " + entityName() + " o" + buildWhere(filters, params),
				params.toArray());
	}

	public Page<T> findPagesByFilters(Page<T> page, ListPropertyFilter filters) {
		List<Object> params = new ArrayList<Object>();
		String where = buildWhere(filters, params);
		QueryResult<T> qr = getDefaultDAO().getScrollData(getEntityClass(), page.getFirst() - 1,
				page.getPageSize(), where, params.toArray(), page.getOrderByList());
		page.setResult(qr.getResultlist());
		page.setTotalCount(qr.getTotalrecord());
		return page;
	}

	private String entityName() {
		return EntityHelper.getEntityName(getEntityClass());
	}

	/** 按过滤条件拼出" WHERE ..."，值按位置参数放入params；String属性的值先转成String。 */
	private String buildWhere(ListPropertyFilter filters, List<Object> params) {
		StringBuilder where = new StringBuilder();
		for (PropertyFilter filter : filters.getFilters()) {
			where.append(where.length() == 0 ? " WHERE " : " AND ").append("o.").append(filter.getPropertyName());
			Object value = filter.getValue();
			// Only Number values trigger the metamodel lookup; for a String attribute, 42 becomes
			// "42" so the parameter type matches.
			if (value instanceof Number && String.class.equals(getDefaultDAO().getEntityManager().getMetamodel()
					.entity(getEntityClass()).getAttribute(filter.getPropertyName()).getJavaType()))
				value = value.toString();
			switch (filter.getMatchType()) {
			case ISNULL:
				where.append(" IS NULL");
				// ISNULL and ISNOTNULL skip adding a parameter, so the numbering of later
				// placeholders stays consecutive.
				continue;
			case ISNOTNULL:
				where.append(" IS NOT NULL");
				continue;
			case EQ:
				where.append(" = ");
				break;
			case NE:
				where.append(" <> ");
				break;
			case LIKE:
				where.append(" LIKE ");
				value = "%" + value + "%";
				break;
			case LT:
				where.append(" < ");
				break;
			case GT:
				where.append(" > ");
				break;
			case LE:
				where.append(" <= ");
				break;
			case GE:
				where.append(" >= ");
				break;
			case IN:
				where.append(" IN ");
				break;
			}
			// The placeholder number is the list size after adding. Example: name LIKE "ab", then
			// age GE 3 gives " WHERE o.name LIKE ?1 AND o.age >= ?2", params ["%ab%", 3].
			params.add(value);
			where.append(filter.getMatchType() == PropertyFilter.MatchType.IN ? "(?" + params.size() + ")" : "?"
					+ params.size());
		}
		return where.toString();
	}
}
