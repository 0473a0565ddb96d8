/*
 * Brings a collection of entities in line with a list of string ids in place, removing extra
 * elements and loading the missing ones.
 */
package com.obnotix.core.commons;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.EntityManager;

/**
 * 实体集合工具。
 */
public class Utils {

	/**
	 * 使集合gather恰好包含id在ids中的实体：移去id不在ids中的元素，再把缺少的实体按id加载加入；
	 * 找不到的id跳过。ids为null时不做修改；ids本身不被修改。
	 */
	public static <E> void mergeGather(EntityManager em, Collection<E> gather, Collection<String> ids,
			Class<E> entityClass) {
		if (ids == null)
			return;
		// Example: with gather {A, B} and ids [B, C], A is removed, B is kept and C is loaded with
		// em.find. A second copy of B in gather is also removed, because its id was already taken
		// from the set.
		Set<String> missing = new LinkedHashSet<String>(ids);
		for (Iterator<E> it = gather.iterator(); it.hasNext();) {
			E e = it.next();
			Object id = e == null ? null : em.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(e);
			if (id == null || !missing.remove(id.toString()))
				it.remove();
		}
		for (String id : missing) {
			if (id == null)
				continue;
			E e = em.find(entityClass, id);
			if (e != null)
				gather.add(e);
		}
	}
}
