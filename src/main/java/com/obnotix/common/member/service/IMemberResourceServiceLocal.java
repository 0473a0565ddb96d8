package com.obnotix.common.member.service;

import javax.ejb.Local;

/**
 * 资源Service本地接口
 * 
 */
@Local
public interface IMemberResourceServiceLocal extends IMemberResourceService {

}
