package com.obnotix.common.upload.service;

import com.obnotix.common.upload.domain.UploadFile;
import com.obnotix.core.dao.IEntityDaoSupport;

import java.util.List;

import javax.ejb.Remote;

/**
 * <p>
 * Title:上传文件对象业务逻辑接口
 * </p>
 */
@Remote
public interface IUploadFileService extends IEntityDaoSupport<UploadFile, Long> {
	/**
	 * 根据给定文件ID，返回文件路径
	 * 
	 * @param ids 文件ID
	 * @return 文件路径列表
	 */
	public List<String> getFilepath(Long[] ids);
}
