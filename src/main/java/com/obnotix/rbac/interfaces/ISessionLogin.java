/*
 * Remote EJB contract for a user session. Login and logout pass IClientInfo, password change and
 * check work by user name, and menu and personal favorite calls are also keyed by user name.
 */
package com.obnotix.rbac.interfaces;

import com.obnotix.core.commons.IClientInfo;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.User;

import java.util.Collection;
import java.util.List;

import javax.ejb.Remote;

@Remote
public interface ISessionLogin {

    /**
     * Takes client info and returns an IClientInfo; failures are reported through
     * BusinessException.
     */
    public IClientInfo login(IClientInfo clientInfo) throws BusinessException;

    public void logout(IClientInfo clientInfo);

    /**
     * Needs the old password as well as the new one, and returns the resulting User.
     */
    public User changePwd(String userName, String userPasswordOld, String userPasswordNew) throws BaseException;

    /**
     * Returns a boolean and declares no checked exception.
     */
    public boolean checkPwd(String userName, String pwd);

    public List<Resource> getPrimaryMenu(String userName) throws BaseException;

    /**
     * menuId selects which menu's children are returned.
     */
    public List<Resource> getSubmenu(String userName, String menuId) throws BaseException;

    public String addPersonFav(String userName, String menuId) throws BaseException;

    public String delPersonFav(String userName, String menuId) throws BaseException ;

    public Collection<Resource> queryPerFavByUserName(String userName) throws BaseException;
}
