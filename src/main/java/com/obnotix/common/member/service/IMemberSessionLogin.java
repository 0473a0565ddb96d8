package com.obnotix.common.member.service;

import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.core.commons.IClientInfo;
import com.obnotix.core.exception.BusinessException;

import java.util.Collection;
import java.util.List;

import javax.ejb.Remote;

/**
 * 管理员用户登录服务SessionBean接口
 * 
 */
@Remote
public interface IMemberSessionLogin {

	/**
	 * 登录
	 * 
	 * @param clientInfo
	 * @return
	 * @throws BusinessException
	 */
	public IClientInfo login(IClientInfo clientInfo) throws BusinessException;

	/**
	 * 注销
	 * 
	 * @param clientInfo
	 */
	public void logout(IClientInfo clientInfo);

	/**
	 * 修改密码
	 * 
	 * @param name
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 * @throws BusinessException
	 */
	public MemberUser changePwd(String name, String oldPassword, String newPassword) throws BusinessException;

	/**
	 * 检查密码
	 * 
	 * @param name
	 * @param password
	 * @return
	 */
	public boolean checkPwd(String name, String password);

	/**
	 * 获取主菜单
	 * 
	 * @param name
	 * @return
	 */
	public List<MemberResource> getPrimaryMenu(String name);

	/**
	 * 根据父id获取子菜单
	 * 
	 * @param name
	 * @param resourceId
	 * @return
	 */
	public List<MemberResource> getSubmenu(String name, String resourceId);

	/**
	 * 添加个人收藏夹
	 * 
	 * @param userName
	 * @param resourceId
	 * @return
	 */
	public String addPersonFav(String userName, String resourceId);

	/**
	 * 删除个人收藏夹
	 * 
	 * @param userName
	 * @param resourceId
	 * @return
	 */
	public String delPersonFav(String userName, String resourceId);

	/**
	 * 查询个人收藏夹
	 * 
	 * @param name
	 * @return
	 */
	public Collection<MemberResource> queryPerFavByUserName(String name);
}
