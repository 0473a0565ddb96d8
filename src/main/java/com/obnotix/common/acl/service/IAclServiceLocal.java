package com.obnotix.common.acl.service;

import javax.ejb.Local;

/**
 * RBAC-方法信息 本地接口.
 */
@Local
public interface IAclServiceLocal extends IAclService {
}
