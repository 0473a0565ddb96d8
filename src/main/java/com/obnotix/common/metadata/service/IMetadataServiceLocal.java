package com.obnotix.common.metadata.service;

import javax.ejb.Local;

/**
 * @Description: 本地接口
 */
@Local// 本地
public interface IMetadataServiceLocal extends IMetadataService {

}
