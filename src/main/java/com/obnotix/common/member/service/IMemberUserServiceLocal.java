package com.obnotix.common.member.service;

import javax.ejb.Local;

/**
 * 登录用户service本地接口
 */
@Local
public interface IMemberUserServiceLocal extends IMemberUserService {

}
