/*
 * Manages user accounts on top of the generic entity service: login lookup by MD5-hashed password,
 * saving users with their roles and department, deleting users, and queries for granted and
 * ungranted roles and resources. Many methods call size() on role, authority and ACL collections
 * only to force those collections to load while the persistence context is still open, so callers
 * can read them later. The HTML menu is built in a chain: getHtmlMenu asks getGrantUserAndDeptMemu
 * for the granted resources, getResourceForAllRole turns role purviews into one JPQL query, and
 * getChildrenMenu recurses through the resource tree using countGartResource, buildHtml and
 * nodeconent. Favourites and password reset load the user by login name or id, change it and save
 * it.
 */
package com.obnotix.rbac.logic;

import com.obnotix.core.commons.AppInfo;
import com.obnotix.core.commons.Utils;
import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.query.PropertyFilter;
import com.obnotix.core.service.impl.GeneralServiceImpl;
import com.obnotix.rbac.dao.IUserDao;
import com.obnotix.rbac.domain.Dept;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.domain.User;
import com.obnotix.rbac.interfaces.IUserService;
import com.obnotix.rbac.interfaces.IUserServiceLocal;
import com.obnotix.sys.session.ISessionLog;
import com.obnotix.utils.Assert;
import com.obnotix.utils.Collections3;
import com.obnotix.utils.ObjectUtils;
import com.obnotix.utils.security.MD5;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户管理业务逻辑处理流程
 */
@Service
@Transactional
@Stateless
public class UserService extends GeneralServiceImpl<User, IUserDao>
		implements IUserService, IUserServiceLocal {

	/**
	 * Injected by either Spring or the EJB container; deleteUserByIds uses it to clear each user's
	 * session log before that user is deleted.
	 */
	@Autowired
	@EJB
	private ISessionLog sessionLog;

	/**
	 * 根据登陆名和密码加载所需要的对像
	 */
	@Override
	public User findByLoginNameAndPassword(String userName, String password) {
		// userName must not be null, because trim runs before the try block; the password is
		// hashed so it can be compared with the MD5 value stored by saveUser or passwordReset.
		userName = userName.trim();
		password = new MD5().getMD5ofStr(password);
		// getSingleResult throws when no row matches or more than one does, and the catch turns
		// every exception into null, so callers cannot tell bad credentials from a query failure.
		try {
			return (User) this.getDefaultDAO().getEntityManager()
					.createQuery("SELECT u FROM UserEntity u WHERE u.userName=?1 AND u.password=?2")
					.setParameter(1, userName).setParameter(2, password)
					.getSingleResult();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public List<User> initUserCacheQuery() {
		// The fetch join loads each user's roles in the same query; DISTINCT removes the repeated
		// user rows the join produces when a user has several roles.
		StringBuffer sql = new StringBuffer("  SELECT DISTINCT u FROM ");
		sql.append(User.class.getSimpleName()).append(" u left join fetch u.roles ");
		Query query = this.getDefaultDAO().getEntityManager().createQuery(sql.toString());
		List<User> userList=query.getResultList();
		// Loads the authority collections of both department roles and direct roles, so the
		// returned list can be used for the cache without further database access.
		for (User user:userList){
			if (user.getDept()!=null){
				for (Role role : user.getDept().getRoles()){
					role.getAuthoritys().size();
				}
			}
			for (Role ro : user.getRoles()){
				ro.getAuthoritys().size();
			}
		}
		return userList;

	}
	
	/**
	 * 用户登录名是否唯一的验证
	 */
	@Override
	public boolean isLoginNameUnique(String userName,String orgUserName)
			throws BaseException {
		// A blank name, or a name equal to the one being edited, counts as unique without any
		// query; for example, editing user "admin" and submitting "admin" returns true.
		if (StringUtils.isBlank(userName)||userName.equals(orgUserName)){
			return true;
		}else{
			// A probe entity carrying only userName is handed to the DAO's uniqueness check on
			// that property.
			User user=new User();
			user.setUserName(userName);
			return this.getDefaultDAO().isUnique(user, "userName");
		}
	}
	
	@Override
	public User loadByLoginName(String userName) {
		// A BaseException from the lookup is printed and swallowed, so null means either not found
		// or failed.
		try {
			return findUniqueByProperty("userName", userName);
		} catch (BaseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 供系统登录业务层加载所需要的对像
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public User loadByLoginNameInLogin(String userName) {
		// Runs inside a required transaction so that the authorities and ACLs of direct and
		// department roles are loaded before the user goes back to the login code.
		User user =  loadByLoginName(userName);
		if (user!=null){
			for (Role role : user.getRoles()){
				role.getAuthoritys().size();
				role.getAcls().size();
			}
			if (user.getDept()!=null){
				for (Role role : user.getDept().getRoles()){
					role.getAuthoritys().size();
					role.getAcls().size();
				}
			}
		}
		return user;

	}

	/**
	 * 保存角色信息，并更改用户的角色列表
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public User saveUser(User user,String... roleIds)
			throws BaseException {
		// Any non-null roleIds array clears the current roles, even an empty one: saveUser(user,
		// new String[0]) removes all roles, while an explicit null array keeps them.
		Assert.notNull(user);
		if (roleIds !=null && user.getRoles() != null) {
			user.getRoles().clear();
		}
		
		if (!ObjectUtils.isEmpty(roleIds)) {
			List<Role> roles = getDefaultDAO().findByIds(Role.class, roleIds);
			if (roles != null && roles.size() > 0) {
				for (Role role : roles) {
					role.getAuthoritys().size();
					user.addRole(role);
				}
			}
		}
		// user.getDept() must not be null. A dept with a null id detaches the user from any
		// department; an id with no matching Dept leaves the submitted dept object in place.
		if(user.getDept().getId()!=null){
			Dept dept = getDefaultDAO().findById(Dept.class, user.getDept().getId());
			if (dept!=null){
				for (Role role : dept.getRoles()){
					role.getAuthoritys().size();
				}
				user.setDept(dept);
			}
		}else{
			user.setDept(null);
		}

		// Only a new user, one with a blank id, has its password hashed, so saving an edited user
		// does not hash the stored hash again.
		if ( StringUtils.isBlank(user.getId()) && StringUtils.isNotBlank(user.getPassword())) // 是首次保存
			user.setPassword(new MD5().getMD5ofStr(user.getPassword()));

		super.save(user);
		return user;
	}
	
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public User saveUser(User user,Collection<String> roleIds)
			throws BaseException {
		Assert.notNull(user);
		Assert.notNull(roleIds);
		// Detaches every managed entity, so the steps below start from an empty persistence
		// context.
		this.getDefaultDAO().getEntityManager().clear();
		
		if ( StringUtils.isBlank(user.getId()) && StringUtils.isNotBlank(user.getPassword())) // 是首次保存
			user.setPassword(new MD5().getMD5ofStr(user.getPassword()));
		
		if(user.getDept().getId()!=null){
			// getReference supplies a reference by id; iterating its roles loads them and their
			// authorities before it is attached to the user.
			Dept dept = getDefaultDAO().getReference(Dept.class, user.getDept().getId());
			if (dept!=null){
				for (Role role : dept.getRoles()){
					role.getAuthoritys().size();
				}
				user.setDept(dept);
			}
		}else{
			user.setDept(null);
		}
		// The user is saved before the role collection is merged, so a new user already has an id
		// to look up below.
		this.save(user);
		
		// The saved user is swapped for a reference fetched by id, and its roles are merged
		// against roleIds via Utils.mergeGather; any failure is wrapped in a BaseException, and
		// errors while loading a single role's authorities are ignored.
		if (user.getId() != null)
			user = getDefaultDAO().getReference(User.class, user.getId());
		try {
			Utils.mergeGather(getDefaultDAO().getEntityManager(),user.getRoles(),roleIds,Role.class);
			for (Role role:user.getRoles()){
				if (role.getAuthoritys()!=null)
					try{
						role.getAuthoritys().size();
					}catch(Exception e){
					}
			}
				
		} catch (Exception e) {
			throw new BaseException("用户角色保存失败！", e);
		}
		return user;
	}

	/**
	 * 根据用户IDS批量删除用户
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public boolean deleteUserByIds(String... ids) throws BaseException {
		// Each id's session log is cleared before its user is deleted; the method returns true
		// whenever no exception escapes the loop.
		Assert.notNull(ids);
		for (String id : ids) {
			sessionLog.clearLogByUser(id);
			deleteById(id);
		}
		return true;
	}

	/**
	 * 根据用户账号获取该用户拥有的所有角色信息
	 */
	@Override
	public List<Role> getGrantUserRoles(String userName) {
		// Selects every role whose users include one with the given login name.
		StringBuffer sql = new StringBuffer(" SELECT r FROM ");
		sql.append(Role.class.getSimpleName()).append(
				" r INNER JOIN r.users u WHERE u.userName  = :userName ");
		Query query = this.getDefaultDAO().getEntityManager().createQuery(
				sql.toString());
		query.setParameter("userName", userName);
		return query.getResultList();
	}

	@Override
	public Collection<Resource> getGrantUserResources(String userName) {
		// Resources shared by several roles are kept once, as decided by Resource's equals and
		// hashCode.
		Collection<Resource> resources = new HashSet<Resource>();
		Collection<Role> roles = getGrantUserRoles(userName);
		for(Role role : roles) {
			resources.addAll(role.getResources());
		}
		return resources;
	}
	
	@Override
	public String[] getGrantUserRolesToArray(String userName) {
		List<Role> roles = getGrantUserRoles(userName);
		try {
			// Collects each role's "id" property as strings; if extraction fails the error is
			// printed and an empty array is returned.
			return Collections3.extractToStringArray(roles,"id");
		} catch (Exception e) {
			e.printStackTrace();
			return new String[0];
		}
	}

	/**
	 * 根据用户账户,获取其未被授予的角色列表
	 */
	@Override
	public List<Role> getUnGrantUserRoles(String userName) {

		// Roles whose id is not among the given user's role ids; an unknown user name leaves the
		// subquery empty, so every role is returned.
		StringBuffer sql = new StringBuffer(" SELECT DISTINCT r FROM ");
		sql.append(Role.class.getSimpleName()).append(
				" r LEFT JOIN r.users ");
		sql.append(
				" WHERE r.id NOT IN (").append(
				" SELECT r.id FROM ").append(
				Role.class.getSimpleName()).append(
				" r INNER JOIN r.users u WHERE u.userName = :userName ")
				.append(" )  ");
		Query query = this.getDefaultDAO().getEntityManager().createQuery(
				sql.toString());
		query.setParameter("userName", userName);
		return query.getResultList();
	}

	/**
	 * 根据用户账号来获取其不拥有(未被授予)的角色字符串
	 */
	@Override
	public String[] getUnGrantUserRolesToArray(String userName) {
		List<Role> roles = getUnGrantUserRoles(userName);
		try {
			return Collections3.extractToStringArray(roles,"id");
		} catch (Exception e) {
			e.printStackTrace();
			return new String[0];
		}
	}

	@Override
	public User getUserById(String id) throws BaseException {
		// Loads the role collection before returning.
		User user=super.findById(id);
		if (user!=null) 
			user.getRoles().size();
		return user;
	}

	@Override
	public List<User> getUserByIds(String... userIds) throws BaseException {
		return super.findByIds(userIds);
	}

	@Override
	public List<User> getAllUser() {
		StringBuffer sql = new StringBuffer(" SELECT r FROM ");
		sql.append(User.class.getSimpleName()).append(" r ");

		Query query = this.getDefaultDAO().getEntityManager().createQuery(
				sql.toString());
		return query.getResultList();
	}

	/**
	 * 根据用户龙录名获取用户拥有的权限+用户所在部门拥有的权限
	 */
	@Override
	public Collection<Role> getGrantUserAndDeptRoles(String userName)
			throws BaseException {
		// A missing user is an error here, not null; the roles come from the user's
		// getRolesForRight.
		User user = loadByLoginName(userName);
		if (user == null)
			throw new BaseException(userName + ",用户信息找不到！");
		return user.getRolesForRight()	;
	}
	/**
	 * 根据用户名自动授权权限，并返回资源信息
	 */
	@Override
	public Collection<Resource> getGrantUserAndDeptResources(String userName)
	throws BaseException {
		Collection<Resource> resources = new HashSet<Resource>();
		Collection<Role> roles = getGrantUserAndDeptRoles(userName);
		for(Role role : roles) {
			resources.addAll(role.getResources());
		}
		return resources;
	}

	/**
	 * Uses only directly granted roles, while getGrantUserAndDeptMemu also uses department roles
	 * via getGrantUserAndDeptRoles.
	 */
	@Override
	public Collection<Resource> getGrantUserMemu(String userName) {
		Collection<Role> roles = getGrantUserRoles(userName);
		return getResourceForAllRole(roles);
	}

	@Override
	public Collection<Resource> getGrantUserAndDeptMemu(String userName) throws BaseException {
		Collection<Role> roles = getGrantUserAndDeptRoles(userName);
		return getResourceForAllRole(roles);
	}
	
	/**
	 * Joins each role's purview text with commas into one IN list: purviews "a,b" and "c" give
	 * "t.id in ( a,b,c ) ORDER BY t.index". Roles with a null or empty purview are skipped, and if
	 * none is left, or roles is null or empty, an empty list is returned without any query.
	 */
	private Collection<Resource> getResourceForAllRole(Collection<Role> roles){
		StringBuffer builder = new StringBuffer("");
		builder.append(" SELECT t FROM ").append(Resource.class.getSimpleName()).append(" t where t.id in ( ");
		
		if (roles != null&&roles.size()>0) {
			int i = 0;
			for (Role role : roles) {
				if (role.getPurview()!=null&&role.getPurview().length()>0){
					if (i==0) 
						builder.append(role.getPurview());
					else
						builder.append(new StringBuilder(",").append(role.getPurview()).toString());
					i++;
				}
			}
			if (i == 0)
				return new ArrayList<Resource>();
			builder.append(" ) ORDER BY t.index");
			return getDefaultDAO().query((builder.toString()));
		}
		return new ArrayList<Resource>();
	}
	
	@Override
	public StringBuffer getHtmlMenu(String userName) throws BaseException {
		// Each top-level resource (no parent) gets a title row and a content div numbered by xh;
		// only the first is rendered with class menuitem_open, the rest menuitem_close, and each
		// child tree is filtered by the same granted set.
		StringBuffer html = new StringBuffer("<table border=0 cellspacing='0' cellpadding='0' style='height:100%;width:100%' valign=middle align=center class='table1'>\n");
		Collection<Resource> resources = getGrantUserAndDeptMemu(userName);
		int xh = 0;
		for (Resource resource : resources){
			if (resource.getParent() == null) {
				xh++;
				html.append("<tr><td name=outlooktitle").append(xh).append(" id=outlooktitle")
					.append(xh).append("  nowrap align=center class='menutitle' onmouseover=\"this.className='menutitle_over';\" onmouseout=\"this.className='menutitle';\" nowrap  onclick='switchoutlookBar(").append(xh)
					.append(")'>").append(resource.getName()).append("</td></tr>\n");
				String open_close ="close";
				if (xh == 1)
					open_close  ="open";
				html.append("<tr><td name=outlookdiv").append(xh).append(" valign=top align=left id=outlookdiv")
					.append(xh).append(" class='menuitem_").append(open_close).append("'>\n");
				html.append("<div name=outlookdivin").append(xh).append(" id=outlookdivin").append(xh)
					.append(" style='overflow:no;overflow-x: hidden;width:100%;height:100%'>\n");
				getChildrenMenu(userName,html, resource.getChildren(),resources);
				html.append("</div></td></tr>\n");
			}
		}
		html.append("</table>\n");
		// Returns a new buffer holding a copy of the built text.
		return new StringBuffer(html);
	}
	
	private void getChildrenMenu(String userName, 
			StringBuffer html,Collection<AbstractTreeEntity> collection,Collection<Resource> grantedResources){
		// gart is the number of granted children, so the child where xh reaches gart is the last
		// granted one and gets the end style; with three children of which two are granted, gart
		// is 2 and the second granted child is marked. Ungranted children and their subtrees are
		// skipped.
		if (collection!=null&&collection.size()>0){
			int xh = 0;
			String table_end;
			int gart = countGartResource(collection,grantedResources);
			for (AbstractTreeEntity resource:collection) {
				if (grantedResources.contains(resource)){
					xh++;
					table_end ="";
					// A depth-1 node also closes the table that buildHtml opened for it.
					if (resource.getDepth()==1)
						table_end ="</table>";
					html.append(buildHtml(xh==gart,userName,(Resource)resource));
					getChildrenMenu(userName,html,resource.getChildren(),grantedResources);
					html.append("</tbody></table></td></tr>").append(table_end).append("\n");
				}
			}
			
		}
	}
	
	/**
	 * Counts granted resources found among the children, relying on the collection's contains and
	 * the entities' equals.
	 */
	private int countGartResource(Collection<AbstractTreeEntity> children,Collection<Resource> grantedResources){
		int count = 0;
		for (Resource granted:grantedResources){
			if (children.contains(granted))
				count++;
		}
		
		return count;
	}
	
	private StringBuffer buildHtml(boolean end,String userName,Resource resource){
		StringBuffer sb = new StringBuffer("");
		String cssClass = "";
		String menuName = "";
		// Picks the CSS class: type "01" gives list, any other type gives file, with a "1" suffix
		// for the last granted sibling.
		if (end){
			if (resource.getType().equals("01")){
				cssClass = "list1";
			}
			else{
				cssClass = "file1";
			}
		}
		else{
			if (resource.getType().equals("01")){
				cssClass = "list";
			}
			else{
				cssClass = "file";
			}
		}
		
		// Type "01" shows its trimmed name as plain text; other types get a clickable link from
		// nodeconent.
		if (resource.getType().equals("01")){
			menuName = resource.getName().trim();
		}
		else{
			menuName = nodeconent(resource.getId(),resource.getExecuteObject(),userName,resource.getName(),resource.getType());
		}
		
		// Both branches leave an open tbody, row and cell that getChildrenMenu closes after
		// rendering the children.
		if (resource.getType().equals("01")){
			if (resource.getDepth()==1)
				sb.append("<table>\n");
			sb.append(new StringBuilder("<tr><td onmouseup=\"chengstate('").append(resource.getId()).append("')\" class=mlevel21 id='pr")
						.append(resource.getId()).append("'>").append(menuName).append("</td></tr>\n").toString());
			sb.append(new StringBuilder("<tr id='item")
						.append(resource.getId()).append("' style='DISPLAY:none'><td class='").append(cssClass).append("'>\n").toString());
			sb.append("<table cellSpacing=0 cellPadding=0 border=0><tbody>\n");
		}
		else{
			if (resource.getDepth()==1)
				sb.append("<table>");
			sb.append(new StringBuilder("<tr><td onmouseup='' class='").append(cssClass).append("' id='pr")
					.append(resource.getId()).append("'>").append(menuName).append("</td></tr>\n").toString());
			sb.append(new StringBuilder("<tr id='item")
					.append(resource.getId()).append("' style='DISPLAY:none'><td class=''>\n").toString());
			sb.append("<table cellSpacing=0 cellPadding=0 border=0><tbody>\n");
		}
	
		
		
		return sb;
	}
	
	private String nodeconent( String resourceId,String menuprm,String userName,String menuname,String nodeurltype) {
		// The link calls MenuUrl with the resource id, its execute object and its type; dragging
		// it calls addmyfav with the id and name.
		return new StringBuilder("<a  href=\"javascript:MenuUrl('")
				.append(resourceId).append("','").append(menuprm).append("','").append(nodeurltype)
				.append("');\" ondragstart=\"addmyfav('").append(resourceId)
				.append("','").append(menuname).append("')\" title=\"拖动该菜单即可将该菜单项添加快捷方式\">")
				.append(menuname.trim()).append("</a>").toString();

	}

	/**
	 * 添加用户个人收藏夹
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public String addPersonFav(String username, String menuid)
			throws BaseException {
		// Returns "failure" when the user or the resource is missing, "existence" when it is
		// already a favourite, and otherwise links both sides and returns "ok".
		User user = loadByLoginName(username);
		Resource resource = getDefaultDAO().findById(Resource.class, menuid);
		if(user == null || resource == null) {
			return "failure";
		}
		if(user.getResources() !=null &&
				user.getResources().contains(resource)) { //重复
			return "existence";
		}
		user.addResource(resource);
		resource.addUser(user);
		save(user);
		return "ok";
	}

	/**
	 * 删除个人用户收藏夹菜单
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public String delPersonFav(String username, String menuid)
			throws BaseException {
		User user = loadByLoginName(username);
		Resource resource = getDefaultDAO().findById(Resource.class, menuid);
		if(user == null || resource == null) {
			return "failure";
		}
		// No membership check is made; both sides of the link are updated and the user is saved.
		user.removeResource(resource);
		resource.removeUser(user);
		save(user);
		return "ok";
	}

	/**
	 * 根据用户加载查询用户所收藏的菜单
	 */
	@Override
	public Collection<Resource> queryPerFavByUserName(String username)
			throws BaseException {
		User user = loadByLoginName(username);
		if (user == null)
			throw new BaseException(username + ",用户信息找不到！");
		// Loads the favourites collection before returning it.
		user.getResources().size();
		return user.getResources();
	}

	@Override
	public Page<User> getOnLineUser(Page<User> page,List userNames,ListPropertyFilter filters)
			throws BaseException {
		// Adds the IN filter to the caller's filter object itself before running the paged query.
		filters.addFilter("userName",userNames,PropertyFilter.MatchType.IN);
		return findPagesByFilters(page, filters);
	}

	@Override
	public Page<User> getOnLineUser(Page<User> page,
			List<PropertyFilter> filters) throws BaseException {
		return null;
	}

	
	@Override
	public boolean passwordReset(String userId) throws BusinessException {
		Assert.notNull(userId,"memberUserId is not null");
		synchronized (userId) {
			
			// A missing user, or one whose status is false, raises a BusinessException before any
			// change is made.
			User user=this.findById(userId);
			if (user==null){
				if (this.logger.isDebugEnabled()) {
					this.logger.debug(userId+",用户信息找不到！");
				}
				throw new BusinessException(userId+",用户信息找不到！");
			}
			if(!user.getStatus()){
				if (this.logger.isDebugEnabled()) {
					this.logger.debug(userId+",用户是“停用”状态，暂时不可以进行密码重置操作！");
				}
				throw new BusinessException(userId+",用户是“停用”状态，暂时不可以进行密码重置操作！");
			}			
			try {
				// The new password is the MD5 of the configured reset setting; a failure while
				// saving is logged and reported as false instead of being thrown.
				user.setPassword(new MD5().getMD5ofStr(AppInfo.getAppInfo().getSetting(AppInfo.RESET_PASSWORD_KEY)));
				this.save(user);
			}catch(Exception e){
				if (this.logger.isErrorEnabled()) {
					this.logger.error(userId+",用户密码重置发生错误！",e);
				}
				return false;
			}
		}
		
		return true;
	}

}
