/*
 * Remote EJB contract for member registration, certification and state changes, extending the
 * generic Member service; each method declares BusinessException.
 */
package com.obnotix.common.member.service;

import com.obnotix.common.member.entity.AdminUser;
import com.obnotix.common.member.entity.Member;
import com.obnotix.common.member.enums.EMemberState;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.service.IGeneralService;

import javax.ejb.Remote;

/**
 * @Description: 用户、用户信息service
 */
@Remote
public interface IMemberService extends IGeneralService<Member> {

	public AdminUser register(AdminUser user) throws BusinessException;

	/**
	 * Overloaded by ID or by Member object, so a caller holding only the ID can certify without
	 * loading the entity first.
	 */
	public boolean certification(String id) throws BusinessException;

	public boolean certification(Member member) throws BusinessException;

	/**
	 * 更新用户状态
	 * 
	 * @param memberId
	 * @param memberState
	 * @return
	 * @throws BusinessException
	 */
	public boolean setMemberState(String memberId, EMemberState memberState) throws BusinessException;

}
