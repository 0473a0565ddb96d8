/*
 * Manages member accounts through four operations. Registration creates an admin user together
 * with its member and top department. Certification grants certification-type roles to a member's
 * admin user. A state change applies a bulk update to the member's users, and deletion removes a
 * member after its departments and users. Registration is a synchronized method, so it locks on
 * the service instance. Certification and state changes lock on the interned member id string, or
 * on the Member object, so calls for the same id within one JVM run one at a time. Failed checks
 * throw BusinessException, while save errors in certification and state changes are logged and
 * return false.
 */
package com.obnotix.common.member.service.impl;

import com.obnotix.common.member.dao.IMemberDao;
import com.obnotix.common.member.entity.AdminUser;
import com.obnotix.common.member.entity.Member;
import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.common.member.enums.EMemberState;
import com.obnotix.common.member.enums.EMemberType;
import com.obnotix.common.member.service.IMemberDeptService;
import com.obnotix.common.member.service.IMemberRoleService;
import com.obnotix.common.member.service.IMemberService;
import com.obnotix.common.member.service.IMemberServiceLocal;
import com.obnotix.common.member.service.IMemberUserService;
import com.obnotix.core.commons.EntityHelper;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.service.impl.GeneralServiceImpl;
import com.obnotix.utils.Assert;
import com.obnotix.utils.Collections3;
import com.obnotix.utils.security.MD5;

import java.util.List;

import javax.annotation.Resource;
import javax.ejb.Stateless;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 会员service接口实现
 * 
 */
@Service
@Transactional
@Stateless
public class MemberService extends GeneralServiceImpl<Member, IMemberDao> implements IMemberService , IMemberServiceLocal {
	
	/**
	 * Collaborating services injected by the container, used for the user, department and role
	 * work done around this service's own Member persistence.
	 */
	@Resource
	private IMemberUserService memberUserService;
	
	@Resource
	private IMemberDeptService memberDeptService;
	
	@Resource
	private IMemberRoleService memberRoleService;

	/**
	 * {@inheritDoc}
	 */
	public void deleteById(Object primaryKey) {
		// The key's toString is used as the member id for the department and user deletions.
		Assert.notNull(primaryKey, "primaryKey is not null");
		// Departments, then users of the member are removed first, and the member row itself last
		// through the inherited delete.
		memberDeptService.deleteDeptByMemberId(primaryKey.toString());
		memberUserService.deleteMemberUserByMemberId(primaryKey.toString());
		super.deleteById(primaryKey);
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized AdminUser register(AdminUser adminUser) throws BusinessException {
		Assert.notNull(adminUser,"adminUser is not null");
		
		// The login name is checked before anything is created or saved, so a clash leaves no
		// partial data.
		if(!isUnique(adminUser, "userName")){
			throw new BusinessException("登录名："+adminUser.getUserName() + "，已经被占用！");
		}
		
		// With no member attached, a new Member takes the login name as its full name, e.g.
		// userName "acme" gives fullName "acme" and, below, name "acme".
		if(adminUser.getMember() == null){
			adminUser.setMember(new Member());
			adminUser.getMember().setFullName(adminUser.getUserName());
		}
		
		// Full name, tel and email are checked in that order, and the first clash throws before
		// any save.
		if(!isUnique(adminUser.getMember(), "fullName")){
			throw new BusinessException("会员全称："+adminUser.getMember().getFullName() + "，已经被占用！");
		}
		if(!memberUserService.isUnique(adminUser, "tel")){
			throw new BusinessException("联系电话："+adminUser.getTel() + "，已经被占用！");
		}
		if(!memberUserService.isUnique(adminUser, "email")){
			throw new BusinessException("E-mail："+adminUser.getEmail() + "，已经被占用！");
		}
		
		// An empty short name defaults to the full name.
		if(adminUser.getMember() != null && !StringUtils.isEmpty(adminUser.getMember().getFullName()) && StringUtils.isEmpty(adminUser.getMember().getName())){
			adminUser.getMember().setName(adminUser.getMember().getFullName());
		}
		
		// Tel and email are copied from the user onto the member only when the member is new
		// (empty id) and has no value of its own.
		if(adminUser.getMember() != null && !StringUtils.isEmpty(adminUser.getTel()) 
				&& StringUtils.isEmpty(adminUser.getMember().getTel()) && StringUtils.isEmpty(adminUser.getMember().getId())){
			adminUser.getMember().setTel(adminUser.getTel());
		}
		
		if(adminUser.getMember() != null && !StringUtils.isEmpty(adminUser.getEmail()) 
				&& StringUtils.isEmpty(adminUser.getMember().getEmail()) && StringUtils.isEmpty(adminUser.getMember().getId())){
			adminUser.getMember().setEmail(adminUser.getEmail());
		}
		
		// A new member, whose id is null or blank, first gets a department saved with its name and
		// full name, so that the generated department id can be stored as topDeptId and the user
		// placed in that department.
		if(adminUser.getMember() != null && (adminUser.getMember().getId() == null || adminUser.getMember().getId().trim().length() == 0)){
			MemberDept memberDept = new MemberDept(adminUser.getMember().getName(), adminUser.getMember().getFullName(), null);
			memberDept.setMember(adminUser.getMember());
			memberDeptService.saveNode(memberDept);
			adminUser.getMember().setTopDeptId(memberDept.getId());
			adminUser.setDept(memberDept);
		}
		
		// A member whose id is null starts as ORDINARY type.
		if(adminUser.getMember() != null && adminUser.getMember().getId() == null){
			adminUser.getMember().setType(EMemberType.ORDINARY);
		}
		
		//新增会员信息
		save(adminUser.getMember());
		
		// The plaintext password is replaced by its MD5 digest. The user then receives every role
		// defined for ORDINARY members and is saved after the member.
		adminUser.setPassword(new MD5().getMD5ofStr(adminUser.getPassword()));
		List<MemberRole> roles = memberRoleService.getRolesByMemberType(EMemberType.ORDINARY);
		for(MemberRole mr:roles){
			adminUser.addRole(mr);
		}
		memberUserService.save(adminUser);
		
		return adminUser;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean certification(String memberId) throws BusinessException {
		Assert.notNull(memberId, "member is not null");
		
		// Interning makes equal id strings share one lock object, so concurrent certifications of
		// the same member serialize.
		synchronized (memberId.intern()) {
			Member member = super.findById(memberId);
			if(member == null){
				if(logger.isDebugEnabled()){
					logger.debug(memberId + ",会员信息找不到！");
				}
				throw new BusinessException(memberId + ",会员信息找不到！");
			}
			
			// The checks run in order: deleted or cancelled, then disabled, then already
			// certified. A deleted member is always reported by the first check.
			if (member.isDeleteStatus() || member.getState() == EMemberState.CANCEL) {
				if(logger.isDebugEnabled()){
					logger.debug(member.getName() + ",会员已经注销，不可以进行审核操作！");
				}
				throw new BusinessException(member.getName() + ",会员已经注销，不可以进行审核操作！");
			}
			if (member.isDeleteStatus() || member.getState() == EMemberState.DISABLE) {
				if(logger.isDebugEnabled()){
					logger.debug(member.getName() + ",会员已经停用，不可以进行审核操作！");
				}
				throw new BusinessException(member.getName() + ",会员已经停用，不可以进行审核操作！");
			}
			if (member.getType() == EMemberType.CERTIFICATION) {
				if(logger.isDebugEnabled()){
					logger.debug(member.getName() + ",会员已经审核认证，不需要重复进行审核操作！");
				}
				throw new BusinessException(member.getName() + ",会员已经审核认证，不需要重复进行审核操作！");
			}
			// The member's admin user must exist, must not be deleted and must have status true.
			AdminUser adminUser = memberUserService.getAdminUserByMemberId(memberId);
			if(adminUser == null || adminUser.isDeleteStatus()){
				if(logger.isDebugEnabled()){
					logger.debug(memberId + ",会员所属的管理员用户找不到或者被注销！");
				}
				throw new BusinessException(memberId + ",会员所属的管理员用户找不到或者被注销！");
			}
			if (!adminUser.getStatus()) {
				if(logger.isDebugEnabled()){
					logger.debug(memberId + ",会员所属的管理员用户“停用”状态，暂时不可以进行审核操作！");
				}
				throw new BusinessException(memberId + ",会员所属的管理员用户“停用”状态，暂时不可以进行审核操作！");
			}
			// The admin user is saved with the ids of the CERTIFICATION roles. Only after that is
			// the member's type switched and saved.
			List<MemberRole> roles = memberRoleService.getRolesByMemberType(EMemberType.CERTIFICATION);
			try {
				memberUserService.saveUser(adminUser, Collections3.extractToList(roles,"id"));
				member.setType(EMemberType.CERTIFICATION);
				save(member);
				return true;
			} catch (Exception e) {
				if(logger.isErrorEnabled()){
					logger.error(memberId + ",会员审核认证发生错误！", e);
				}
				return false;
			}
		}
		
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean certification(Member member) throws BusinessException {
		Assert.notNull(member, "member is not null");
		
		// The checks match the id-based overload but run on the caller's instance, and the lock is
		// on that object, so only callers sharing the same Member instance are serialized.
		synchronized (member) {
			if(member == null){
				if(logger.isDebugEnabled()){
					logger.debug("会员信息找不到！");
				}
				throw new BusinessException("会员信息找不到！");
			}
			
			if (member.isDeleteStatus() || member.getState() == EMemberState.CANCEL) {
				if(logger.isDebugEnabled()){
					logger.debug(member.getName() + ",会员已经注销，不可以进行审核操作！");
				}
				throw new BusinessException(member.getName() + ",会员已经注销，不可以进行审核操作！");
			}
			if (member.isDeleteStatus() || member.getState() == EMemberState.DISABLE) {
				if(logger.isDebugEnabled()){
					logger.debug(member.getName() + ",会员已经停用，不可以进行审核操作！");
				}
				throw new BusinessException(member.getName() + ",会员已经停用，不可以进行审核操作！");
			}
			if (member.getType() == EMemberType.CERTIFICATION) {
				if(logger.isDebugEnabled()){
					logger.debug(member.getName() + ",会员已经审核认证，不需要重复进行审核操作！");
				}
				throw new BusinessException(member.getName() + ",会员已经审核认证，不需要重复进行审核操作！");
			}
			// The admin user is looked up by the id of the member that was passed in.
			AdminUser adminUser = memberUserService.getAdminUserByMemberId(member.getId());
			if(adminUser == null || adminUser.isDeleteStatus()){
				if(logger.isDebugEnabled()){
					logger.debug("会员所属的管理员用户找不到或者被注销！");
				}
				throw new BusinessException("会员所属的管理员用户找不到或者被注销！");
			}
			if (!adminUser.getStatus()) {
				if(logger.isDebugEnabled()){
					logger.debug("会员所属的管理员用户“停用”状态，暂时不可以进行审核操作！");
				}
				throw new BusinessException("会员所属的管理员用户“停用”状态，暂时不可以进行审核操作！");
			}
			List<MemberRole> roles = memberRoleService.getRolesByMemberType(EMemberType.CERTIFICATION);
			// The save and the error handling are the same as in the id-based overload: a failure
			// returns false rather than throwing.
			try {
				memberUserService.saveUser(adminUser, Collections3.extractToList(roles,"id"));
				member.setType(EMemberType.CERTIFICATION);
				save(member);
				return true;
			} catch (Exception e) {
				if(logger.isErrorEnabled()){
					logger.error("会员审核认证发生错误！", e);
				}
				return false;
			}
		}
		
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean setMemberState(String memberId, EMemberState memberState) throws BusinessException {
		Assert.notNull(memberId,"memberId is not null");
		Assert.notNull(memberState,"memberState is not null");
		
		// This locks on the interned id, the same lock as certification(String), so a state change
		// and a certification of one member never overlap in this JVM.
		synchronized (memberId.intern()) {
			Member member = super.findById(memberId);
			if(member == null){
				if(logger.isDebugEnabled()){
					logger.debug(memberId + ",会员信息找不到！");
				}
				throw new BusinessException(memberId + ",会员信息找不到！");
			}
			// Cancelled is terminal: once a member is cancelled or deleted, no further state
			// change is accepted.
			if (member.isDeleteStatus() || member.getState() == EMemberState.CANCEL) {
				if(logger.isDebugEnabled()){
					logger.debug(member.getName() + ",会员已经注销，不可以进行其它操作！");
				}
				throw new BusinessException(member.getName() + ",会员已经注销，不可以进行其它操作！");
			}
			// Requesting the current state throws instead of saving again.
			if(memberState == member.getState()){
				if(logger.isDebugEnabled()){
					logger.debug(member.getName() + ",会员已经" + memberState.name() + "，不需要重复操作！");
				}
				throw new BusinessException(member.getName() + ",会员已经" + memberState.name() + "，不需要重复操作！");
			}
			// CANCEL disables and marks as deleted every undeleted MemberUser of the member in one
			// bulk JPQL update.
			if(memberState == EMemberState.CANCEL){
				StringBuffer jpql = new StringBuffer("UPDATE FROM ").append(EntityHelper.getEntityName(MemberUser.class)).append(" e ");
				jpql.append(" SET e.status=false,e.deleteStatus=true WHERE e.deleteStatus=false AND e.member.id=?1");
				
				// The member id binds to positional parameter ?1.
				getDefaultDAO().executeUpdate(jpql.toString(), new Object[]{memberId});
			}else if(memberState == EMemberState.ENABLE){
				StringBuffer jpql = new StringBuffer("UPDATE FROM ").append(EntityHelper.getEntityName(AdminUser.class)).append(" e ");
				jpql.append(" SET e.status=true WHERE e.deleteStatus=false AND e.status=false AND e.member.id=?1");
				
				getDefaultDAO().executeUpdate(jpql.toString(), new Object[]{memberId});
			}else if(memberState == EMemberState.DISABLE){
				StringBuffer jpql = new StringBuffer("UPDATE FROM ").append(EntityHelper.getEntityName(MemberUser.class)).append(" e ");
				jpql.append(" SET e.status=false WHERE e.deleteStatus=false AND e.status=true AND e.member.id=?1");
				
				getDefaultDAO().executeUpdate(jpql.toString(), new Object[]{memberId});
			}
			
			// The new state is saved after the bulk update has run, and a save failure is logged
			// and returned as false.
			member.setState(memberState);
			try {
				super.save(member);
				return true;
			} catch (Exception e) {
				if(logger.isErrorEnabled()){
					logger.error(memberId +",修改会员状态发生错误！", e);
				}
				return false;
			}
		}
		
	}

}
