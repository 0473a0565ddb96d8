package com.obnotix.common.config.service;

import javax.ejb.Remote;

@Remote
public interface ISetupSystemService {
	void init();
	
	/**
	 * <p> 安装权限 </p>
	 */
	void initRbac();
	
	/**
	 * <p> 安装默认配置 </p>
	 */
	void initConfig();
	
	/**
	 * <p> 安装字典 </p>
	 */
	void initDict();
	
	/**
	 * <p> 清空 </p>
	 */
	void clearAllData();
	
	void clearRbacData();
	
	void clearDictData();
	
	/**
	 * <p> 备份权限 </p>
	 */
	void bakRbac() throws Exception;
	
	/**
	 * Dictionary counterpart of bakRbac; may fail with any checked exception.
	 */
	void bakDict() throws Exception;
}
