package com.obnotix.common.config.dao;

/**
 * Declares no methods, so nothing can be called through this type alone.
 */
public interface ISetupSystemDao {
}
