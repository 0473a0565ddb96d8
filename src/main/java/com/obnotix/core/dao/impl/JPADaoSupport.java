/*
 * Base DAO class holding the container-injected EntityManager and a save method that chooses
 * between persist and merge.
 */
package com.obnotix.core.dao.impl;

import java.io.Serializable;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.transaction.annotation.Transactional;

/**
 * JPA支持类：持有EntityManager。
 */
@Transactional
public class JPADaoSupport implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Marked transient, so a deserialized DAO holds null until the EntityManager is set again.
	 */
	@PersistenceContext
	private transient EntityManager entityManager;

	public EntityManager getEntityManager() {
		return entityManager;
	}

	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	/** 新对象持久化，游离对象合并；id留在传入的对象上。 */
	public void save(Object entity) {
		EntityManager em = getEntityManager();
		if (em.contains(entity))
			return;
		Object id = em.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity);
		// A null id, or an id with no row, persists the object. Otherwise merge copies its state
		// into a managed instance, and the passed object itself stays detached.
		if (id == null || em.find(entity.getClass(), id) == null)
			em.persist(entity);
		else
			em.merge(entity);
	}
}
