package com.obnotix.common.member.service;

import javax.ejb.Local;

/**
 * @Description: 用户service本地接口
 * 
 */
@Local
public interface IMemberServiceLocal extends IMemberService {

}
