/*
 * Service contract for SeoConfig adding a String-keyed map of all configs and a check that a value
 * exists in a named field.
 */
package com.obnotix.energy.seo.sercice;

import com.obnotix.core.service.IGeneralService;
import com.obnotix.energy.seo.entity.SeoConfig;

import java.util.Map;

public interface ISeoConfigService extends IGeneralService<SeoConfig> {

	public Map<String, SeoConfig> getAllSeoConfig();
	
	public boolean checkDataExist(String value, String fieldName) throws Exception;
}
