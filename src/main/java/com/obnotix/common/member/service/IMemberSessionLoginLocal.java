package com.obnotix.common.member.service;

import javax.ejb.Local;

/**
 * 管理员用户登录服务SessionBean本地接口
 * 
 */
@Local
public interface IMemberSessionLoginLocal extends IMemberSessionLogin {

}
