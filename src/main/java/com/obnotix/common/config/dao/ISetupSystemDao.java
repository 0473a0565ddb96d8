/*
 * Contract that only exposes a JPA EntityManager; no entity operations are declared.
 */
package com.obnotix.common.config.dao;

import javax.persistence.EntityManager;

public interface ISetupSystemDao {
	EntityManager getEntityManager();
}
