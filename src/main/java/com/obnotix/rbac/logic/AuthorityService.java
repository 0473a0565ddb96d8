/*
 * Keeps authorities as tree nodes and manages their many-to-many bindings to roles, on top of a
 * generic tree service that supplies saveNode, findById and the DAO. Saving reconciles the
 * authority's role set: roles that are no longer listed lose the authority, listed roles gain it,
 * and the node itself is persisted through the tree base class. Deletion walks each id's
 * descendant id list and unbinds roles before removing each node. Query methods build JPQL on the
 * entity manager to find the roles that do or do not hold an authority, and the array variants
 * reduce those results to role ids.
 */
package com.obnotix.rbac.logic;

import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.impl.GeneralTreeServiceImpl;
import com.obnotix.rbac.dao.IAuthorityDao;
import com.obnotix.rbac.domain.Authority;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.interfaces.IAuthorityService;
import com.obnotix.rbac.interfaces.IAuthorityServiceLocal;
import com.obnotix.utils.Assert;
import com.obnotix.utils.Collections3;
import com.obnotix.utils.ObjectUtils;
import com.obnotix.utils.converter.DataConverter;

import java.util.Collection;
import java.util.List;
import java.util.Set;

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
public class AuthorityService extends GeneralTreeServiceImpl<Authority, IAuthorityDao> implements
		IAuthorityService, IAuthorityServiceLocal {
	@Override
	public boolean isAuthorityCodeUnique(String code, String orgCode) throws BaseException {
		// Returns true without a lookup when code is null or equals orgCode, so editing a record
		// that keeps its own code does not clash with itself. Otherwise a probe entity holding
		// only the code is checked by the DAO on the "code" property.
		if (code != null && !code.equals(orgCode)) {
			Authority authority = new Authority();
			authority.setCode(code);
			return getDefaultDAO().isUnique(authority, "code");
		}
		return true;
	}

	@Override
	public boolean isAuthorityNameUnique(String name, String orgName) throws BaseException {
		// Uses the same short-circuit as the code check: a null or unchanged name counts as
		// unique.
		if (name != null && !name.equals(orgName)) {
			Authority authority = new Authority();
			authority.setName(name);
			return getDefaultDAO().isUnique(authority, "name");
		}
		return true;
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Authority saveAuthority(Authority authority, String... roleIds)
			throws BaseException {
		Assert.notNull(authority);
		// 维护授权角色，先清除已经无关的角色绑定信息
		if (authority.getId() != null) {
			// Continues with the managed instance carrying the caller's state (refresh rejects a
			// detached instance), so the role bindings below change the persistent entity.
			authority = getDefaultDAO().getEntityManager().merge(authority);
			// For an existing authority, each role that currently holds it but is not in roleIds
			// is unbound on both sides and saved. When roleIds is null, every role is unbound.
			// Example: the authority is held by roles A and B, and roleIds is {B, C}. A is unbound
			// here, and the second pass then binds B and C.
			List<Role> roles = getGrantAuthorityRoles(authority.getId());
			for (Role role : roles) {
				boolean granted = false;
				if (roleIds != null) {
					for (String roleId : roleIds) {
						if (roleId.equals(role.getId())) {
							granted = true;
							break;
						}
					}
				}
				if (!granted) {
					role.removeAuthority(authority);
					authority.removeRole(role);
					getDefaultDAO().save(role);
				}
			}
		}

		// 更新该新关系
		if (!ObjectUtils.isEmpty(roleIds)) {
			// Roles are loaded by id and matched against roleIds again before addAuthority. A role
			// that already held the authority, such as B in the example above, receives
			// addAuthority a second time.
			List<Role> roles = getDefaultDAO().findByIds(Role.class, roleIds);
			if (roles != null && roles.size() > 0) {
				for (Role role : roles) {
					for (String roleId : roleIds) {
						if (roleId.equals(role.getId())) {
							role.addAuthority(authority);
							getDefaultDAO().save(role);
							break;
						}
					}
				}
			}
		}
		// The node is saved through the tree base class only after the role bindings are updated,
		// and its result is returned.
		return super.saveNode(authority);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Authority saveAuthority(Authority authority, Collection<String> roleIds)
			throws BaseException {
		String parentId = null;
		if (authority.getParent() != null) {
			parentId = authority.getParent().getId();
		}
		return saveAuthority(parentId, authority, roleIds);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Authority saveAuthority(String parentId, Authority authority, Collection<String> roleIds)
			throws BaseException {
		// roleIds must be modifiable: the ids of roles that already hold the authority are removed
		// from it, so afterwards it holds only the newly bound ids.
		Assert.notNull(authority);
		Assert.notNull(roleIds);
		// The node is saved first so that a new authority has an id. Work then continues on a
		// reference to the persistent instance.
		saveNode(parentId, authority);
		if (authority.getId() != null) {
			authority = getDefaultDAO()
					.getReference(Authority.class, authority.getId());
		}
		// 已经绑定该权限的角色
		List<Role> grantRoles = getGrantAuthorityRoles(authority.getId());
		if (grantRoles != null && grantRoles.size() > 0) {
			for (Role role : grantRoles) {
				// Roles absent from roleIds lose the authority, and present ones are dropped from
				// roleIds so that the loop below binds only new roles. Example: held by A and B
				// with roleIds {B, C}, A is unbound and roleIds becomes {C}.
				if (!roleIds.contains(role.getId())) {
					role.removeAuthority(authority);
				} else {
					roleIds.remove(role.getId());
				}
			}
		}

		// 没有关联的角色才进行关联操作
		for (String id : roleIds) {
			// No explicit save follows; each role is a loaded entity inside the surrounding
			// transaction.
			Role role = getDefaultDAO().findById(Role.class, id);
			role.addAuthority(authority);
		}

		return authority;
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public boolean deleteAuthorityByIds(String... ids) throws BaseException {
		Assert.notNull(ids);
		for (String nodeId : ids) {
			// The DAO returns descendant ids as one comma-separated string. They are deleted from
			// the last listed id backwards, and the roles of each node are unbound before the node
			// is deleted.
			String ids_child = getDefaultDAO().getChildrenIdsByPid(nodeId);
			String[] childIdArray = ids_child.split(",");
			for (int i = childIdArray.length - 1; i >= 0; i--) {
				Authority authority = getDefaultDAO().findById(Authority.class,
						DataConverter.convertData(childIdArray[i], nodeId.getClass()));
				if (null != authority) {
					Set<Role> roles = authority.getRoles();
					for (Role role : roles) {
						role.removeAuthority(authority);
					}
					getDefaultDAO().delete(authority);
				}
			}
		}
		return true;
	}

	@Override
	public List<Role> getGrantAuthorityRoles(String authorityId) {
		// The join through Role.authoritys selects the roles bound to the given authority.
		StringBuffer sql = new StringBuffer(" SELECT r FROM ")
				.append(Role.class.getSimpleName())
				.append(" r INNER JOIN r.authoritys re ")
				.append("WHERE re.id  = :authorityId ");
		Query query = getDefaultDAO().getEntityManager().createQuery(sql.toString());
		query.setParameter("authorityId", authorityId);
		return query.getResultList();
	}

	@Override
	public String[] getGrantAuthorityRolesToArray(String authorityId) {
		List<Role> roles = getGrantAuthorityRoles(authorityId);
		try {
			// If id extraction throws, the stack trace is printed and an empty array is returned.
			return Collections3.extractToStringArray(roles, "id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}

	@Override
	public List<Role> getUnGrantAuthorityRoles(String authorityId) {
		// Selects the roles whose id is not among the roles bound to the authority. DISTINCT
		// removes the duplicate rows that the LEFT JOIN yields for roles with several authorities.
		StringBuffer sql = new StringBuffer(" SELECT DISTINCT r FROM ")
				.append(Role.class.getSimpleName()).append(" r ")
				.append("LEFT JOIN r.authoritys ").append(" WHERE r.id NOT IN ")
				.append("( SELECT r.id FROM ")
				.append(Role.class.getSimpleName()).append(" r ")
				.append("INNER JOIN r.authoritys re WHERE re.id = :authorityId  )  ");
		Query query = getDefaultDAO().getEntityManager().createQuery(sql.toString());
		query.setParameter("authorityId", authorityId);
		return query.getResultList();
	}

	@Override
	public String[] getUnGrantAuthorityRolesToArray(String authorityId) {
		List<Role> roles = getUnGrantAuthorityRoles(authorityId);
		try {
			return Collections3.extractToStringArray(roles, "id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}

	@Override
	public Authority getAuthorityById(String authorityId) throws BaseException {
		Authority authority = super.findById(authorityId);
		if (authority != null && authority.getRoles() != null) {
			// Calling size() initialises the roles collection if it loads lazily, so callers can
			// read it after this method returns.
			authority.getRoles().size();
		}

		return authority;
	}

	@Override
	public List<Authority> getAuthorityByIds(String... authorityIds)
			throws BaseException {
		return super.findByIds(authorityIds);
	}

	@Override
	public List<Authority> getAllAuthority() {
		StringBuffer sql = new StringBuffer(" SELECT r FROM ")
				.append(Authority.class.getSimpleName()).append(" r ORDER BY r.index,r.id");
		Query query = getDefaultDAO().getEntityManager().createQuery(sql.toString());
		return query.getResultList();
	}
	@SuppressWarnings("unchecked")
	@Override
	public List<Authority> getAllAuthorityAndChildren() {
		// The fetch join loads children in the same query, and DISTINCT collapses the parent rows
		// that the join repeats once per child.
		StringBuffer sql = new StringBuffer(" SELECT DISTINCT e FROM ")
				.append(Authority.class.getSimpleName()).append(" e ")
				.append("LEFT JOIN FETCH e.children ORDER BY e.index");
		Query query = getDefaultDAO().getEntityManager().createQuery(sql.toString());
		return query.getResultList();
	}

	@Override
	public StringBuffer getAuthorityMenu(String roleId) throws BaseException {
		return null;
	}
}
