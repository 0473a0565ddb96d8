/*
 * Manages member user accounts: login lookup against an MD5-hashed password, login-name
 * uniqueness, saving users with their roles and department, and deletion. It also answers role and
 * resource grant queries, keeps per-user favourite menu resources, and builds nested HTML menu
 * markup from resource trees. For a member it finds the admin user, marks its users deleted,
 * resets passwords and switches user status. Most methods reach the JPA EntityManager through the
 * default DAO. Several methods touch lazy collections inside the transaction so that callers can
 * read them afterwards.
 */
package com.obnotix.common.member.service.impl;

import com.obnotix.common.member.dao.IMemberUserDao;
import com.obnotix.common.member.entity.AdminUser;
import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.common.member.enums.EMemberState;
import com.obnotix.common.member.service.IMemberUserService;
import com.obnotix.common.member.service.IMemberUserServiceLocal;
import com.obnotix.core.commons.AppInfo;
import com.obnotix.core.commons.Utils;
import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.query.PropertyFilter;
import com.obnotix.core.service.impl.GeneralServiceImpl;
import com.obnotix.sys.session.ISessionLog;
import com.obnotix.utils.Assert;
import com.obnotix.utils.Collections3;
import com.obnotix.utils.ObjectUtils;
import com.obnotix.utils.security.MD5;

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
 * Annotated for both Spring and EJB containers, so write methods repeat their transaction settings
 * in both annotation styles.
 */
@Service
@Transactional
@Stateless
public class MemberUserService extends GeneralServiceImpl<MemberUser, IMemberUserDao> implements
		IMemberUserService, IMemberUserServiceLocal {

	private static final long serialVersionUID = -1364144503839616957L;

	/**
	 * Injected by whichever container creates the bean; only deleteUserByIds uses it.
	 */
	@Autowired
	@EJB
	private ISessionLog sessionLog;
	

	@Override
	public MemberUser findByLoginNameAndPassword(String userName,
			String password) {
		// 将空白字符去掉
		userName = userName.trim();
		// Stored passwords are MD5 digest strings, so the plain text is hashed before comparing;
		// saveUser and passwordReset store passwords the same way.
		password = new MD5().getMD5ofStr(password);
		try {
			return (MemberUser) this
					.getDefaultDAO()
					.getEntityManager()
					.createQuery(
							"SELECT u FROM MemberUser u WHERE u.userName=?1 AND u.password=?2")
					.setParameter(1, userName).setParameter(2, password)
					.getSingleResult();
		} catch (Exception ex) {
			// Any failure, including no match or several matches from getSingleResult, gives null.
			return null;
		}
	}

	@Override
	public List<MemberUser> initUserCacheQuery() {
		// DISTINCT is needed because the fetch join on roles returns one row per user-role pair.
		StringBuffer sql = new StringBuffer("  SELECT DISTINCT u FROM ");
		sql.append(MemberUser.class.getSimpleName()).append(
				" u left join fetch u.roles ");
		Query query = this.getDefaultDAO().getEntityManager().createQuery(
				sql.toString());
		List<MemberUser> userList = query.getResultList();
		for (MemberUser user : userList) {
		}
		return userList;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	@Transactional(readOnly = true)
	public boolean isLoginNameUnique(String userName, String orgUserName)
			throws BaseException {
		// A blank name, or a name equal to the user's current one while editing, counts as unique
		// without a query.
		if (StringUtils.isBlank(userName) || userName.equals(orgUserName))
			return true;
		// Probe entity carrying only userName, given to the DAO's isUnique with the property to
		// check.
		MemberUser user = new MemberUser();
		user.setUserName(userName);
		return this.getDefaultDAO().isUnique(user, "userName");
	}

	@Override
	public MemberUser loadByLoginName(String userName) {
		try {
			return this.findUniqueByProperty("userName",
					userName);
		} catch (BaseException e) {
			// Lookup errors are printed and turned into null, so every caller must handle a null
			// user.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public MemberUser loadByLoginNameInLogin(String userName) {
		// Calling size() on each role's acls loads them while the transaction is open, for the
		// user's own roles and the department's roles, so the returned user can be checked for
		// permissions afterwards.
		MemberUser user = loadByLoginName(userName);
		if (user != null) {
			for (MemberRole role : user.getRoles()) {
				role.getAcls().size();
			}
			if (user.getDept() != null) {
				for (MemberRole role : user.getDept().getRoles()) {
					role.getAcls().size();
				}
			}
		}
		return user;
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public MemberUser saveUser(MemberUser user, String... roleIds)
			throws BaseException {
		Assert.notNull(user);
		// A non-null roleIds clears the current roles even when it is empty; a call with no
		// varargs passes an empty array, so saveUser(u) also drops every role, while an explicit
		// null keeps them.
		if (roleIds != null && user.getRoles() != null) {
			user.getRoles().clear();
		}
		if (!ObjectUtils.isEmpty(roleIds)) {
			List<MemberRole> roles = this.getDefaultDAO()
					.findByIds(MemberRole.class, roleIds);
			if (roles != null && roles.size() > 0) {
				for (MemberRole role : roles) {
					user.addRole(role);

				}
			}
		}
		// user.getDept() must not be null; a department whose id is null unlinks the user from any
		// department.
		if (user.getDept().getId() != null) {
			MemberDept dept = this.getDefaultDAO()
					.findById(MemberDept.class, user.getDept().getId());
			if (dept != null) {
				// 先加载部门的角色集合
				for (MemberRole role : dept.getRoles())
					;
				// The user gets the loaded department only when it is found by id; otherwise the
				// submitted department object stays on the user.
				user.setDept(dept);
			}
		} else {
			user.setDept(null);
		}
		// Only new users (blank id) with a password get it hashed; for existing users the password
		// field is saved as given, so an update must carry the stored hash.
		if (StringUtils.isBlank(user.getId())
				&& StringUtils.isNotBlank(user.getPassword())) {
			MD5 md5 = new MD5();
			user.setPassword(md5.getMD5ofStr(user.getPassword()));

		}
		super.save(user);
		return user;
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public MemberUser saveUser(MemberUser user, Collection<String> roleIds)
			throws BaseException {
		Assert.notNull(user);
		Assert.notNull(roleIds);
		// Clearing the persistence context detaches everything loaded so far, so the references
		// and the role merge below start from fresh managed state.
		this.getDefaultDAO().getEntityManager().clear();
		if (StringUtils.isBlank(user.getId())
				&& StringUtils.isNotBlank(user.getPassword())) {
			MD5 md5 = new MD5();
			user.setPassword(md5.getMD5ofStr(user.getPassword()));
		}
		if (user.getDept().getId() != null) {
			MemberDept dept = this.getDefaultDAO()
					.getReference(MemberDept.class, user.getDept().getId());
			if (dept != null) {
				// 先加载部门的角色集合
				for (MemberRole role : dept.getRoles())
					;
				user.setDept(dept);
			}
		} else {
			user.setDept(null);
		}
		this.save(user);
		// After saving, the user is taken again as a managed reference, so the role changes below
		// apply to the persisted entity.
		if (user.getId() != null) {
			user = this.getDefaultDAO()
					.getReference(MemberUser.class, user.getId());
		}
		try {
			// The user's role collection, the wanted ids and the EntityManager go to mergeGather;
			// any failure is wrapped in a BaseException.
			Utils.mergeGather(this.getDefaultDAO().getEntityManager(), user
					.getRoles(), roleIds, MemberRole.class);
		} catch (Exception ex) {
			throw new BaseException("保存用户角色失败！", ex);
		}
		return user;
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public boolean deleteUserByIds(String... ids) throws BaseException {
		Assert.notNull(ids);
		for (String id : ids) {
			// The user's session log is cleared before its row is deleted; the ids are handled in
			// order, and an exception stops the loop.
			this.sessionLog.clearLogByUser(id);
			this.deleteById(id);
		}
		// true whenever no exception was thrown.
		return true;
	}

	@Override
	public List<MemberRole> getGrantUserRoles(String userName) {
		// Only roles linked directly to the user; department roles are not included, unlike
		// getGrantUserAndDeptRoles.
		StringBuffer sql = new StringBuffer(" SELECT r FROM ");
		sql.append(MemberRole.class.getSimpleName()).append(
				" r INNER JOIN r.users u WHERE u.userName  = :userName ");
		Query query = this.getDefaultDAO().getEntityManager().createQuery(
				sql.toString());
		query.setParameter("userName", userName);
		return query.getResultList();
	}

	@Override
	public Collection<MemberResource> getGrantUserResources(String userName) {
		// A HashSet keeps a resource granted by several roles only once.
		Collection<MemberResource> resources = new HashSet<MemberResource>();
		Collection<MemberRole> roles = this.getGrantUserRoles(userName);
		for (MemberRole role : roles) {
			resources.addAll(role.getResources());
		}
		return resources;
	}

	@Override
	public String[] getGrantUserRolesToArray(String userName) {
		List<MemberRole> roles = this.getGrantUserRoles(userName);
		try {
			// On failure, an empty array is returned instead of an exception.
			return Collections3.extractToStringArray(roles, "id");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return new String[0];
	}

	@Override
	public List<MemberRole> getUnGrantUserRoles(String username) {
		// Complement of getGrantUserRoles: every role whose id is not among the user's direct
		// roles, including roles with no users, hence LEFT JOIN and DISTINCT. Example: roles A
		// (user x), B (user y), C (no users); for x the result is B and C.
		StringBuffer sql = new StringBuffer(" SELECT DISTINCT r FROM ");
		sql.append(MemberRole.class.getSimpleName()).append(
				" r LEFT JOIN r.users ");
		sql.append(" WHERE r.id NOT IN ( SELECT r.id FROM ").append(
				MemberRole.class.getSimpleName()).append(
				" r INNER JOIN r.users u WHERE u.userName = :userName "
				).append(" )  ");
		Query query = this.getDefaultDAO().getEntityManager().createQuery(
				sql.toString());
		query.setParameter("userName", username);
		return query.getResultList();

	}

	@Override
	public String[] getUnGrantUserRolesToArray(String userName) {
		List<MemberRole> roles = this.getUnGrantUserRoles(userName);
		try {
			return Collections3.extractToStringArray(roles, "id");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return new String[0];
	}

	@Override
	public MemberUser getUserById(String userId) throws BaseException {
		// Loads the role collection so the returned user carries its roles outside the
		// transaction.
		MemberUser user = super.findById(userId);
		if (user != null)
			user.getRoles().size();
		return user;
	}

	@Override
	public List<MemberUser> getUserByIds(String... userIds)
			throws BaseException {
		return super.findByIds(userIds);
	}

	@Override
	public List<MemberUser> getAllUser() {
		StringBuffer sql = new StringBuffer(" SELECT r FROM ");
		sql.append(MemberUser.class.getSimpleName()).append(" r ");
		Query query = this.getDefaultDAO().getEntityManager().createQuery(
				sql.toString());
		return query.getResultList();
	}

	@Override
	public Collection<MemberRole> getGrantUserAndDeptRoles(String userName)
			throws BaseException {
		// The login name must exist; a null from loadByLoginName would fail on the next line.
		MemberUser user = this.loadByLoginName(userName);
		return user.getRolesForRight();
	}

	
	@Override
	public Collection<MemberResource> getGrantUserAndDeptResources(
			String userName) throws BaseException {
		Collection<MemberResource> resources = new HashSet<MemberResource>();
		Collection<MemberRole> roles = this.getGrantUserAndDeptRoles(userName);
		for (MemberRole role : roles) {
			resources.addAll(role.getResources());
		}
		return resources;
	}

	/**
	 * Appends menu markup depth-first: each node of collection that is in the granted set gets its
	 * markup from buildHtml, then its children, then the closing tags for the inner table and row
	 * that buildHtml left open. Depth-1 nodes also close the outer table buildHtml opened for
	 * them.
	 */
	private void getChildrenMenu(final String userName, final StringBuffer html,
			Collection<AbstractTreeEntity> collection,
			Collection<MemberResource> resources_temp) {
		if (null != collection && collection.size() > 0) {
			// gart is the number of granted nodes at this level and xh counts the nodes written,
			// so only the last one is built with end=true. Example: three granted siblings give
			// gart 3, true only for the third.
			int gart = countGartResource(collection, resources_temp);
			int xh = 0;
			String table_end = "";
			for (AbstractTreeEntity resource : collection) {
				if (resources_temp.contains(resource)) {
					xh++;
					table_end = "";
					if (resource.getDepth() == 1) {
						table_end = "</table>";
					}
					html.append(buildHtml(xh == gart, userName,
							(MemberResource) resource));

					getChildrenMenu(userName, html,
							(Collection<AbstractTreeEntity>) resource
									.getChildren(), resources_temp);
					html.append("</tbody></table></td></tr>").append(table_end)
							.append("\n");
				}
			}
		}
	}

	/**
	 * Counts the granted resources that appear in this level's collection.
	 */
	private int countGartResource(
			Collection<AbstractTreeEntity> collection,
			Collection<MemberResource> resources_temp) {
		int count = 0;
		for (MemberResource resource : resources_temp)
		{
			if (collection.contains(resource))
			{
				count++;
			}
		}
		return count;
	}

	private StringBuffer buildHtml(boolean end, String username,
			MemberResource resource) {
		StringBuffer sb = new StringBuffer("");
		String img_end = "";
		String img_else = "";
		String emptystr = "";
		String mlevelcurday = "mlevel21";

		String class2 = emptystr;
		String menuname2 = emptystr;
		// end picks class list1 or file1 for the last sibling, otherwise list or file, with the
		// type "01" variants being list1 and list.
		if (end) {
			if (resource.getType().equals("01")) {
				img_end = "list1";
				class2 = img_end;
			} else {
				img_end = "file1";
				class2 = img_end;
			}
		} else {
			if (resource.getType().equals("01")) {
				img_else = "list";
				class2 = img_else;
			} else {
				img_else = "file";
				class2 = img_else;
			}
		}
		String nodeurltype = resource.getType();

		// Type "01" shows the bare trimmed name; other types get the anchor from nodeconent.
		if (nodeurltype.equals("01")) {
			menuname2 = resource.getName().trim();
		} else {
			menuname2 = nodeconent(resource.getId(), resource
					.getExecuteObject(), username, resource.getName(),
					nodeurltype);
		}

		if (resource.getType().equals("01")) {
			// Depth-1 nodes open an outer table, which getChildrenMenu closes through table_end.
			if (resource.getDepth() == 1) {
				sb.append("<table>\n");
			}
			sb
					.append("<tr><td onmouseup=\"chengstate('")
					.append(resource.getId())
					.append("')\" class=")
					.append(mlevelcurday)
					.append(" id='pr")
					.append(resource.getId())
					.append("'>")
					.append(menuname2)
					.append("</td></tr>\n");
			// 子节点
			sb.append("<tr id='item").append(resource.getId()).append(
					"' style='DISPLAY:none'><td class='").append(class2)
					.append("'>\n");
			// This inner table, row and cell stay open for the children; the caller appends the
			// closing tags.
			sb.append("<table cellSpacing=0 cellPadding=0 border=0><tbody>\n");

		} else {
			if (resource.getDepth() == 1) {
				// level 0 non sons
				sb.append("<table>");
			}
			sb.append("<tr><td onmouseup='' class='").append(class2).append(
					"' id='pr").append(resource.getId()).append("'>").append(
					menuname2).append("</td></tr>\n");
			sb.append("<tr id='item").append(resource.getId()).append(
					"' style='DISPLAY:none'><td class=''>\n");
			sb.append("<table cellSpacing=0 cellPadding=0 border=0><tbody>\n");

		}
		return sb;
	}

	/**
	 * Builds an anchor whose click calls MenuUrl with the id, execute object and type, and whose
	 * drag start calls addmyfav with the id and name.
	 */
	private String nodeconent(String resourceId, String menuprm, String username,
			String menuname, String nodeurltype) {
		return new StringBuilder("<a  href=\"javascript:MenuUrl('").append(resourceId).append(
				"','").append(menuprm).append("','").append(nodeurltype)
				.append("');\" ondragstart=\"addmyfav('").append(resourceId)
				.append("','").append(menuname)
				.append("')\" title=\"拖动该菜单即可将该菜单项添加快捷方式\">").append(menuname.trim())
				.append("</a>").toString();
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public String addPersonFav(String username, String menuid)
			throws BaseException {
		// Returns "failure" for an unknown menu id, "existence" when it is already a favourite,
		// and "ok" after adding; the user must exist.
		MemberUser user = this.loadByLoginName(username);
		MemberResource resource = this.getDefaultDAO().findById(MemberResource.class, menuid);
		if (resource == null)
			return "failure";
		if (user.getResources()!=null&&user.getResources().contains(resource))
			return "existence";
		
		
		// Both sides of the user-resource link are updated so the in-memory objects agree before
		// saving.
		user.addResource(resource);
		resource.addUser(user);
		this.save(user);
		return "ok";
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public String delPersonFav(String username, String menuid)
			throws BaseException {
		MemberUser user = this.loadByLoginName(username);
		MemberResource resource = this.getDefaultDAO().findById(MemberResource.class, menuid);
		// Unlike addPersonFav, there is no membership check; once the resource is found the result
		// is "ok".
		if (resource == null)
			return "failure";
		
		user.removeResource(resource);
		resource.removeUser(user);
		this.save(user);
		return "ok";
	}

	@Override
	public Collection<MemberResource> queryPerFavByUserName(String username)
			throws BaseException {
		MemberUser user = this.loadByLoginName(username);
		Collection<MemberResource> resources = user.getResources();
		// size() loads the lazy collection before it is returned.
		user.getResources().size();
		
		return resources;
	}

	@Override
	public Page<MemberUser> getOnLineUser(Page<MemberUser> page,List users,ListPropertyFilter filters)
	throws BaseException {
		// Adds an IN filter on userName to the caller's filter object, so a filter object used
		// again keeps this condition.
		filters.addFilter("userName",users, PropertyFilter.MatchType.IN);
		return super.findPagesByFilters(page, filters);
	}

	@Override
	public Page<MemberUser> getOnLineUser(Page<MemberUser> page,
			List<PropertyFilter> filters)
	throws BaseException {
		return null;
	}

	@Override
	public AdminUser getAdminUserByMemberId(String memberId) {
		Assert.notNull(memberId,"memberId is not null");
		StringBuffer jpql = new StringBuffer();
		// The member id is bound as positional parameter 1; the first row is cast to AdminUser,
		// and null is returned when there is none.
		jpql.append("SELECT e FROM ").append(AdminUser.class.getName()).append(" e WHERE e.member.id=?1");
		List<MemberUser> result = super.query(jpql.toString(), new Object[]{memberId});
		if(result != null&&result.size()>0)
		{
			return (AdminUser) result.get(0);
		}
		return null;
	}

	@Override
	public boolean deleteMemberUserByMemberId(String memberId) {
		//设置逻辑删除
		Assert.notNull(memberId,"memberId is not null");
		StringBuffer sql = new StringBuffer();
		//解除表中关联角色信息
		sql.append("DELETE FROM t_pz_member_user_role WHERE USER_ID IN (SELECT id FROM t_pz_member_user WHERE member_id=?1)");
		Query query  = this.getDefaultDAO().getEntityManager().createNativeQuery(sql.toString());
		query.setParameter(1, memberId).executeUpdate();
		//解除表中关联资源信息
		sql = new StringBuffer();
		sql.append("DELETE FROM t_pz_member_user_resource WHERE USER_ID IN (SELECT id FROM t_pz_member_user WHERE member_id=?1)");
		query  = this.getDefaultDAO().getEntityManager().createNativeQuery(sql.toString());
		query.setParameter(1, memberId).executeUpdate();
		
		StringBuffer jpql = new StringBuffer();
		jpql.append("UPDATE FROM ").append(MemberUser.class.getName()).append(" e SET e.deleteStatus=true WHERE e.member.id=?1");
		// true when at least one user row was updated; a member with no users gives false.
		return super.getDefaultDAO().executeUpdate(jpql.toString(), new Object[]{memberId})>0;
	}

	@Override
	public boolean passwordReset(String memberUserId)
			throws BusinessException {
		Assert.notNull(memberUserId,"memberUserId is not null");
		synchronized (memberUserId) {
			MemberUser memberUser = findById(memberUserId);
			// The checks run in order: the user exists and is not deleted, its member exists and
			// is not deleted, the member state is ENABLE, and the user status is true. Each
			// failure is logged at debug level and thrown as a BusinessException.
			if(memberUser==null||memberUser.isDeleteStatus())
			{
				if (logger.isDebugEnabled()) {
					logger.debug(memberUserId+",会员用户信息找不到！");
				}
				throw new BusinessException(memberUserId+",会员用户信息找不到！");
			}
			if(memberUser.getMember()==null||memberUser.getMember().isDeleteStatus())
			{
				if (logger.isDebugEnabled()) {
					logger.debug(memberUserId+",会员用户所属的会员找不到或者被注销！");
				}
				throw new BusinessException(memberUserId+",会员用户所属的会员找不到或者被注销！");
			}
			if(memberUser.getMember().getState()!=EMemberState.ENABLE)
			{
				if (logger.isDebugEnabled()) {
					logger.debug(memberUserId+",会员用户所属的会员非“启用”状态，暂时不可以进行密码重置操作！");
				}
				throw new BusinessException(memberUserId+",会员用户所属的会员非“启用”状态，暂时不可以进行密码重置操作！");
			}
			if(!memberUser.getStatus())
			{
				if (logger.isDebugEnabled()) {
					logger.debug(memberUserId+",会员用户是“停用”状态，暂时不可以进行密码重置操作！");
				}
				throw new BusinessException(memberUserId+",会员用户是“停用”状态，暂时不可以进行密码重置操作！");
			}
			try {
				// The reset password comes from the AppInfo setting under RESET_PASSWORD_KEY and
				// is stored MD5-hashed, matching what login compares.
				memberUser.setPassword(new MD5().getMD5ofStr(AppInfo.getAppInfo().getSetting(AppInfo.RESET_PASSWORD_KEY)));
				save(memberUser);
				return true;
			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error(memberUserId+",会员密码重置发生错误！",e);
				}
			}
			return false;
		}
	}

	@Override
	public boolean startOrStopMemberUser(String memberUserId, boolean status)
			throws BusinessException {
		Assert.notNull(memberUserId,"memberUserId is not null");
		Assert.notNull(status,"status is not null");
		synchronized (memberUserId) {
			MemberUser memberUser = findById(memberUserId);
			// Same user and member checks as passwordReset, but without the user-status check.
			if(memberUser==null||memberUser.isDeleteStatus())
			{
				if (logger.isDebugEnabled()) {
					logger.debug(memberUserId+",会员用户信息找不到！");
				}
				throw new BusinessException(memberUserId+",会员用户信息找不到！");
			}
			if(memberUser.getMember()==null||memberUser.getMember().isDeleteStatus())
			{
				if (logger.isDebugEnabled()) {
					logger.debug(memberUserId+",会员用户所属的会员找不到或者被注销！");
				}
				throw new BusinessException(memberUserId+",会员用户所属的会员找不到或者被注销！");
			}
			if(memberUser.getMember().getState()!=EMemberState.ENABLE)
			{
				if (logger.isDebugEnabled()) {
					logger.debug(memberUserId+",会员用户所属的会员非“启用”状态，暂时不可以进行操作！");
				}
				throw new BusinessException(memberUserId+",会员用户所属的会员非“启用”状态，暂时不可以进行操作！");
			}
			// Asking for the status the user already has is rejected with a BusinessException; for
			// example, enabling an enabled user throws.
			if(status==memberUser.getStatus())
			{
				if (logger.isDebugEnabled()) {
					logger.debug(memberUser.getUserName()+",(会员用户已经"+((status)?"启用":"停用")+"，不需要重复操作！");
				}
				throw new BusinessException(memberUser.getUserName()+",(会员用户已经"+((status)?"启用":"停用")+"，不需要重复操作！");
			}
			memberUser.setStatus(status);
			try {
				save(memberUser);
				return true;
			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error(memberUserId+",修改会员状态发生错误！",e);
				}
				}
			// Reached only when the save failed; the new status was already set on the entity.
			return false;
		}
	}


}
