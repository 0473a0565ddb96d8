package com.obnotix.common.upload.service;

import javax.ejb.Local;

/**
 * <p>
 * Title:上传文件对象业务逻辑Local接口
 * </p>
 */
@Local
public interface IUploadFileServiceLocal extends IUploadFileService {

}
