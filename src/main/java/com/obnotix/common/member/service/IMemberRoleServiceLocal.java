package com.obnotix.common.member.service;

import javax.ejb.Local;

/**
 * 角色Service本地接口
 * 
 */
@Local
public interface IMemberRoleServiceLocal extends IMemberRoleService {

}
