package com.obnotix.common.member.service;

import javax.ejb.Local;

/**
 * 部门 Service本地接口
 * 
 */
@Local
public interface IMemberDeptServiceLocal extends IMemberDeptService {

}
