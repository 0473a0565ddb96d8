/*
 * Keeps departments as tree nodes together with their users and roles, on top of the generic tree
 * service. The array-based save overloads funnel into a private method that rebuilds users and
 * roles on the entity and then calls saveNode. The collection-based overloads save the node first,
 * then compare the stored users and roles with the given ids and change only the differences.
 * Deletion refuses any id whose department subtree still has users. Query methods return granted
 * or ungranted roles, their ids, and departments with their collections initialised.
 */
package com.obnotix.rbac.logic;

import com.obnotix.core.commons.EntityHelper;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.service.impl.GeneralTreeServiceImpl;
import com.obnotix.rbac.dao.IDeptDao;
import com.obnotix.rbac.domain.Dept;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.domain.User;
import com.obnotix.rbac.interfaces.IDeptService;
import com.obnotix.rbac.interfaces.IDeptServiceLocal;
import com.obnotix.utils.Assert;
import com.obnotix.utils.Collections3;
import com.obnotix.utils.ObjectUtils;

import java.util.Collection;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Stateless
public class DeptService extends GeneralTreeServiceImpl<Dept, IDeptDao>
		implements IDeptService, IDeptServiceLocal {

	private static final long serialVersionUID = 2383017893799439405L;

	/**
	 * isUserIds decides whether users are touched at all; when it is false, userIds is ignored and
	 * the existing users stay. Roles are always replaced: the set is cleared and refilled from
	 * roleIds, so an empty roleIds removes every role.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	private Dept saveDept(boolean isUserIds, String parentId, Dept dept,
			String[] userIds, String... roleIds) throws BaseException {
		Assert.notNull(dept);
		if (isUserIds) {
			if (dept.getId() != null) {
				if (dept.getUsers() != null && dept.getUsers().size() > 0) {
					// For an existing department the user list is rebuilt from userIds. An empty
					// userIds leaves the department with no users. User.dept owns the link, so it is
					// cleared on each stored user as well.
					for (User user : dept.getUsers())
						getDefaultDAO().getReference(User.class, user.getId()).setDept(null);
					dept.getUsers().clear();
				}
			}
			// Each found user is linked on both sides, so the in-memory department and the stored
			// user agree.
			if (!ObjectUtils.isEmpty(userIds)) {
				List<User> users = getDefaultDAO().findByIds(User.class,
						userIds);
				if (users != null && users.size() > 0) {
					for (User user : users) {
						dept.addUser(user);
						user.setDept(dept);
					}
				}
			}
		}

		if (dept.getRoles() != null) {
			dept.getRoles().clear();
		}
		if (!ObjectUtils.isEmpty(roleIds)) {
			List<Role> roles = getDefaultDAO().findByIds(Role.class, roleIds);
			if (roles != null && roles.size() > 0) {
				for (Role role : roles) {
					dept.addRole(role);
				}
			}
		}

		// saveNode runs after both collections are set, so the node is persisted with them under
		// parentId.
		super.saveNode(parentId, dept);

		return dept;
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Dept saveDept(String parentId, Dept dept,
			Collection<String> userIds, Collection<String> roleIds) throws BaseException {
		Assert.notNull(dept);
		// The node is saved first so that a new department has an id. Work then continues on a
		// reference to the persistent instance.
		super.saveNode(parentId, dept);
		if(dept.getId() != null){
			dept = getDefaultDAO().getReference(Dept.class, dept.getId());
		}
		// A null userIds leaves users untouched. Otherwise, unlisted users get their dept cleared
		// and listed ones are removed from userIds, so the collection must be modifiable and ends
		// up holding only the new ids. Example: users U1 and U2 with userIds {U2, U3} leaves U1
		// without a dept and assigns U3.
		if(userIds != null){
			for (User user : dept.getUsers()) {
					if(!userIds.contains(user.getId())){
						user.setDept(null);
					}else{
						userIds.remove(user.getId());
					}
			}
			
			for (String id : userIds) {
				// getReference gives a handle without a query, and setting dept on it updates the
				// owning side of the link.
				User user = getDefaultDAO().getReference(User.class, id);
				user.setDept(dept);
			}
		}
		// Roles are compared with roleIds in the same way and both sides of the Role–Dept link are
		// updated; a null roleIds leaves roles unchanged.
		if(roleIds != null){
			List<Role> grantRoles = getGrantDeptRoles(dept.getId());
			if(grantRoles != null && grantRoles.size() > 0){
				for (Role role : grantRoles) {
					if(!roleIds.contains(role.getId())){
						role.removeDept(dept);
						dept.getRoles().remove(role);
					}else{
						roleIds.remove(role.getId());
					}
				}
			}
			for (String id : roleIds) {
				Role role = getDefaultDAO().findById(Role.class, id);
				role.addDept(dept);
				dept.addRole(role);
			}
		}
		return dept;
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Dept saveDept(Dept dept, Collection<String> userIds, Collection<String> roleIds)
			throws BaseException {
		String parentId = null;
		if (dept.getParent() != null) {
			parentId = dept.getParent().getId();
		}
		return saveDept(parentId, dept, userIds, roleIds);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Dept saveDept(Dept dept, Collection<String> roleIds)
			throws BaseException {
		// A null userIds means only roles are reconciled.
		return saveDept(dept, null, roleIds);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Dept saveDept(String parentId, Dept dept, Collection<String> roleIds)
			throws BaseException {
		return saveDept(parentId, dept, null, roleIds);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Dept saveDept(String parentId, Dept dept, String[] userIds,
			String... roleIds) throws BaseException {
		// Passing true makes the private save rebuild the user list from userIds.
		return saveDept(true, parentId, dept, userIds, roleIds);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Dept saveDept(String parentId, Dept dept, String... roleIds)
			throws BaseException {
		// Passing false leaves the department's users as they are; only roles are replaced.
		return saveDept(false, parentId, dept, null, roleIds);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Dept saveDept(Dept dept, String[] userIds, String... roleIds)
			throws BaseException {
		String parentId = null;
		if (dept.getParent() != null) {
			parentId = dept.getParent().getId();
		}
		return saveDept(parentId, dept, userIds, roleIds);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Dept saveDept(Dept dept, String... roleIds) throws BaseException {
		String parentId = null;
		if (dept.getParent() != null) {
			parentId = dept.getParent().getId();
		}
		// The array resolves to the parentId-and-varargs overload, so users stay untouched.
		return saveDept(parentId, dept, roleIds);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public boolean deleteDeptByIds(String... ids) throws BaseException,
			BusinessException {
		Assert.notNull(ids, "ids is not null");

		StringBuffer checkDeptInUser = new StringBuffer();
		// With id "12" the pattern is "%12%": parentids holds the ids from the root down to the node, so
		// it matches the department and every department under it.
		checkDeptInUser.append(" WHERE e.dept in( SELECT d FROM ")
				.append(EntityHelper.getEntityName(Dept.class))
				.append(" d WHERE d.parentids like ?1 )");

		for (String id : ids) {
			// Counts the users whose department lies in the matched subtree. Any positive count
			// throws before this id is deleted, and ids earlier in the array have already been
			// deleted by then.
			long result = super.getDefaultDAO().getCount(User.class,
					checkDeptInUser.toString(), new Object[]{"%" + id + "%"});
			if (result > 0) {
				throw new BusinessException("删除的部门已经被引用，不可以删除！");
			}

			super.deleteById(id);
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Role> getGrantDeptRoles(String deptId) {
		// The join through Role.depts selects the roles bound to the given department.
		StringBuffer sql = new StringBuffer(" SELECT r FROM ")
				.append(Role.class.getSimpleName())
				.append(" r INNER JOIN r.depts d ").append("WHERE d.id  = :deptId ");
		Query query = getDefaultDAO().getEntityManager().createQuery(sql.toString());
		query.setParameter("deptId", deptId);
		return query.getResultList();
	}
	
	@Override
	public String[] getGrantDeptRolesToArray(String deptId) {
		List<Role> roles = getGrantDeptRoles(deptId);
		try {
			return Collections3.extractToStringArray(roles, "id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Role> getUnGrantDeptRoles(String deptId) {
		// The NOT IN subquery excludes the roles bound to the department. DISTINCT removes the
		// duplicate rows that LEFT JOIN r.users yields for roles with several users.
		StringBuffer sql = new StringBuffer(" SELECT DISTINCT r FROM ")
				.append(Role.class.getSimpleName()).append(" r ")
				.append("LEFT JOIN r.users ").append(" WHERE r.id NOT IN ")
				.append("( SELECT r.id FROM ")
				.append(Role.class.getSimpleName()).append(" r ")
				.append("INNER JOIN r.depts d WHERE d.id = :deptId  )  ");
		Query query = getDefaultDAO().getEntityManager().createQuery(sql.toString());
		query.setParameter("deptId", deptId);
		return query.getResultList();
	}

	@Override
	public String[] getUnGrantDeptRolesToArray(String deptId) {
		List<Role> roles = getUnGrantDeptRoles(deptId);
		try {
			// If id extraction throws, the stack trace is printed and an empty array is returned.
			return Collections3.extractToStringArray(roles, "id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}

	@Override
	public Dept getDeptById(String deptId) throws BaseException {
		Dept dept = super.findById(deptId);

		// Calling size() on roles and users initialises both collections if they load lazily, so
		// they are readable after this method returns.
		if (dept != null) {
			if (dept.getRoles() != null) {
				dept.getRoles().size();
			}

			if (dept.getUsers() != null) {
				dept.getUsers().size();
			}
		}
		return dept;
	}

	@Override
	public List<Dept> getDeptByIds(String... deptIds) throws BaseException {
		return super.findByIds(deptIds);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Dept> getAllDept() {
		// Returns every department in no particular order.
		StringBuffer sql = new StringBuffer(" SELECT d FROM ")
				.append(Dept.class.getSimpleName()).append(" d ");
		Query query = getDefaultDAO().getEntityManager().createQuery(sql.toString());
		return query.getResultList();
	}
}
