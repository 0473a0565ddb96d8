/*
 * Keeps a tree of MemberResource records and the many-to-many grants between resources, roles and
 * users, on top of the node saving and lookup inherited from GeneralTreeServiceImpl. The save
 * methods store the node through saveNode and keep the role link on both sides by calling
 * addRole/addResource or removeResource. Deletion walks each requested id's subtree and unlinks
 * roles and users before each delete. The JPQL queries list granted or ungranted roles and the
 * resource lists that feed getResourceMenu, which recurses through getChildrenMenu to build an
 * HTML checkbox menu for one role. Every public method runs under both Spring and EJB transaction
 * annotations.
 */
package com.obnotix.common.member.service.impl;

import com.obnotix.common.member.dao.IMemberResourceDao;
import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.common.member.service.IMemberResourceService;
import com.obnotix.common.member.service.IMemberResourceServiceLocal;
import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.impl.GeneralTreeServiceImpl;
import com.obnotix.utils.Assert;
import com.obnotix.utils.Collections3;
import com.obnotix.utils.ObjectUtils;
import com.obnotix.utils.converter.DataConverter;
import com.obnotix.utils.string.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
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
public class MemberResourceService  extends GeneralTreeServiceImpl<MemberResource, IMemberResourceDao> implements IMemberResourceService,IMemberResourceServiceLocal {

	

	/**
	 * 初始化资源权限缓存
	 * 
	 * @return 角色集合
	 */
	public List<MemberResource> initResourceCacheQuery() {
		// The INNER fetch join on roles drops resources that no role holds, while the LEFT fetch
		// join on authoritys keeps roles without authorities; DISTINCT collapses the repeated root
		// rows that fetch joins produce.
		StringBuffer initResourceCacheQuery = new StringBuffer(" SELECT DISTINCT r FROM ").append(MemberResource.class.getSimpleName());
		initResourceCacheQuery.append(" r INNER JOIN FETCH r.roles role LEFT JOIN FETCH role.authoritys ");
		initResourceCacheQuery.append(" WHERE (r.resType IS NOT null ) AND (r.resString IS NOT null ) ");
		return super.query(initResourceCacheQuery.toString());
	}

	/**
	 * 先从first中去除second没有的元素，再把second的元素全部加入first，返回first
	 */
	private static Set<Object> unite(Set<Object> first, Set<Object> second) {
		// Example: first {1,2,3} and second {2,4} give temp {1,3}; first shrinks to {2} and then
		// becomes {2,4}, so first ends up holding exactly second's elements.
		Set<Object> temp = new HashSet<Object>();
		temp.addAll(first);
		temp.removeAll(second);
		first.removeAll(temp);
		first.addAll(second);
		return first;
	}

	/**
	 * 增加资源
	 * 
	 * @param resource
	 *            被添加的资源
	 * @param roleIds
	 *            具备查看权限的角色ID
	 * @return
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public MemberResource saveResource(String parentId, MemberResource resource, Collection<String> roleIds) throws BaseException {
		// roleIds must not be null, because both the contains check and the loop below read it.
		Assert.notNull(resource);
		// 先保存节点
		super.saveNode(parentId, resource);
		// Swaps the argument for the managed reference under the id that saveNode produced, so the
		// role changes below act on the persistent instance.
		if (resource.getId() != null) {
			resource = getDefaultDAO().getReference(MemberResource.class, resource.getId());
		}
		// Existing grants are pruned only when the query finds at least one; roles whose id is not
		// in roleIds lose this resource.
		List<MemberRole> grantRoles = getGrantResourceRoles(resource.getId());
		if (grantRoles != null && grantRoles.size() > 0) {
			for (MemberRole role : resource.getRoles()) {
				if (!roleIds.contains(role.getId())) {// 不包含的则从集合中删除
					role.removeResource(resource);
				}
			}
		}
		// Every id gets a lazy reference rather than a loaded role, so an unknown id is not
		// detected here.
		for (String id : roleIds) {
			MemberRole role = getDefaultDAO().getReference(MemberRole.class, id);
			role.addResource(resource);// 角色增加具备此资源权限
		}

		return resource;

	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public MemberResource saveResource(MemberResource resource, Collection<String> roleIds) throws BaseException {

		// A resource without a parent passes null as parentId on to saveNode.
		String parentId = null;
		if (resource.getParent() != null)
			parentId = resource.getParent().getId();

		return saveResource(parentId, resource, roleIds);

	}

	/**
	 * 增加资源
	 * 
	 * @param resource
	 *            被添加的资源
	 * @param roleIds
	 *            具备查看权限的角色ID
	 * @return
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public MemberResource saveResource(String parentId, MemberResource resource, String... roleIds) throws BaseException {
		Assert.notNull(resource);
		// An existing resource is first removed from every role that currently grants it, so the
		// new roleIds replace the old grants instead of adding to them.
		if (resource.getId() != null) {// 先移除角色与资源的关系
			List<MemberRole> roles = getGrantResourceRoles(resource.getId());
			for (MemberRole role : roles) {
				role.removeResource(resource);
			}
		}
		resource.getRoles().clear();
		// With roles, the result of saveNode is discarded and the argument instance is returned;
		// without roles, the instance returned by saveNode is returned.
		if (!ObjectUtils.isEmpty(roleIds)) {
			List<MemberRole> roles = getDefaultDAO().findByIds(MemberRole.class, roleIds);
			if (roles != null && roles.size() > 0) {
				for (MemberRole role : roles) {
					resource.addRole(role);
					role.addResource(resource);// 角色增加具备此资源权限
				}
			}
			super.saveNode(parentId, resource);
		} else {
			resource = super.saveNode(parentId, resource);
		}
		return resource;

	}

	private String getResourceParentIds(String resourceId) throws BaseException {
		// resourceId.getClass() is always String, so both sides of the comma come from
		// StringUtils.appendBj(String.class).
		List<String> parentIds = getDefaultDAO().getParentIdsById(resourceId);
		return org.apache.commons.lang.StringUtils.join(parentIds, StringUtils.appendBj(resourceId.getClass()) + "," + StringUtils.appendBj(resourceId.getClass()));
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public MemberResource saveResource(MemberResource resource, String... roleIds) throws BaseException {
		String parentId = null;
		if (resource.getParent() != null)
			parentId = resource.getParent().getId();

		return saveResource(parentId, resource, roleIds);

	}

	/**
	 * 删除资源，如果删除的有子节点,将一起删除
	 * 
	 * @param ids
	 *            需要删除的资源的ID
	 * @return true 已删除,false 没有传入ID
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public boolean deleteResourceByIds(String... ids) throws BaseException {
		// A null array fails the assertion, while an empty one returns false without touching the
		// database.
		Assert.notNull(ids);
		if (ids.length == 0) {
			return false;
		}
		// Each id is deleted with its subtree, which comes from the comma-joined id string.
		for (String nodeId : ids) {
			// The DAO returns the node's subtree as one comma-separated string, which is split
			// into single ids.
			String ids_child = getDefaultDAO().getChildrenIdsByPid(nodeId);
			String[] childIds = ids_child.split(",");
			// 从里层向上删除
			for (int i = childIds.length - 1; i >= 0; i--) {
				// The reverse walk removes children before their parents only if the DAO lists
				// ancestors ahead of descendants; each string id is converted to nodeId's class,
				// which is String.
				MemberResource resource = getDefaultDAO().findById(MemberResource.class, DataConverter.convertData(childIds[i], nodeId.getClass()));
				// Ids that no longer resolve, for example nodes already removed earlier in this
				// loop, are skipped.
				if (resource != null) {
					// Role and user links are cleared on the owning collections before the delete,
					// so no grant still points at the removed row.
					Set<MemberRole> roles = resource.getRoles();
					for (MemberRole role : roles) {
						role.removeResource(resource);
					}
					Set<MemberUser> users = resource.getUsers();
					for (MemberUser user : users) {
						user.removeResource(resource);
					}
					getDefaultDAO().delete(resource);
				}
			}
		}
		return true;

	}

	/**
	 * 根据资源ID获取具有查看该资源权限的所有角色
	 * 
	 * @param resourceId
	 *            资源ID
	 * @return 如果没有找到则返回空的集合， 不包括null
	 */
	public List<MemberRole> getGrantResourceRoles(String resourceId) {
		// getResultList returns an empty list rather than null when no role holds the resource.
		StringBuffer sql = new StringBuffer(" SELECT r FROM ").append(MemberRole.class.getSimpleName());
		sql.append(" r INNER JOIN r.resources re WHERE re.id  = :resourceId ");
		Query query = getDefaultDAO().getEntityManager().createQuery(sql.toString());
		query.setParameter("resourceId", resourceId);
		return query.getResultList();
	}

	/**
	 * 根据资源ID获取具有查看该资源权限的所有角色,并转换为字符数组
	 * 
	 * @param resourceId
	 *            资源ID
	 * @return 根据获取到的角色ID转换为字符数组
	 */
	public String[] getGrantResourceRolesToArray(String resourceId) {
		List<MemberRole> roles = getGrantResourceRoles(resourceId);
		try {
			// Ids are read from each role's id property; any exception is printed and turned into
			// an empty array, which callers cannot tell apart from no grants.
			return Collections3.extractToStringArray(roles, "id");
		} catch (Exception e) {
			e.printStackTrace();
			return new String[0];
		}
	}

	/**
	 * 根据资源ID获取不具有查看该资源权限的所有角色
	 * 
	 * @param resourceId
	 *            资源ID
	 * @return
	 */
	public List<MemberRole> getUnGrantResourceRoles(String resourceId) {
		// The subquery collects the roles that hold the resource and the outer query returns every
		// other role. The LEFT JOIN keeps roles with no resources at all, and DISTINCT removes the
		// duplicate rows the join creates.
		StringBuffer sql = new StringBuffer(" SELECT DISTINCT r FROM ").append(MemberRole.class.getSimpleName());
		sql.append(" r LEFT JOIN r.resources ");
		sql.append(" WHERE r.id NOT IN ( SELECT r.id FROM ").append(MemberRole.class.getSimpleName());
		sql.append(" r INNER JOIN r.resources re WHERE re.id = :resourceId  )  ");
		Query query = getDefaultDAO().getEntityManager().createQuery(sql.toString());
		query.setParameter("resourceId", resourceId);
		return query.getResultList();
	}

	/**
	 * 根据资源ID获取不具有查看该资源权限的所有角色,并转换字符数组
	 * 
	 * @param resourceId
	 *            资源ID
	 * @return
	 */
	public String[] getUnGrantResourceRolesToArray(String resourceId) {
		List<MemberRole> roles = getUnGrantResourceRoles(resourceId);
		try {
			return Collections3.extractToStringArray(roles, "id");
		} catch (Exception e) {
			e.printStackTrace();
			return new String[0];
		}
	}

	/**
	 * 根据资源ID获取资源信息
	 * 
	 * @param resourceId
	 * @return
	 */
	public MemberResource getResourceById(String resourceId) throws BaseException {
		// size() forces the lazy roles collection to load while the transaction is open, so
		// callers can read it afterwards.
		MemberResource resource = super.findById(resourceId);
		if (resource != null)
			resource.getRoles().size();// 初始化实体所关联的角色集合
		return resource;
	}

	/**
	 * 根据多个资源ID获取多个资源信息
	 * 
	 * @param resourceIds
	 *            资源ID,可变参数
	 * @return 资源集合
	 */
	public List<MemberResource> getResourceByIds(String... resourceIds) throws BaseException {

		return super.findByIds(resourceIds);

	}

	/**
	 * 获取所有资源
	 * 
	 * @return
	 */
	public List<MemberResource> getAllResource() {
		// Ordering by index gives the menu builder its display order.
		StringBuffer sql = new StringBuffer(" SELECT e FROM ").append(MemberResource.class.getSimpleName());
		sql.append(" e ORDER BY e.index");
		Query query = getDefaultDAO().getEntityManager().createQuery(sql.toString());
		return query.getResultList();

	}

	@Override
	public List<MemberResource> getAllResourceAndChildren() {
		// The fetch join repeats a parent once per child, and DISTINCT reduces it to one entry;
		// all resources are returned, not only roots.
		StringBuffer sql = new StringBuffer(" SELECT DISTINCT e FROM ").append(MemberResource.class.getSimpleName());
		sql.append(" e LEFT JOIN FETCH e.children ORDER BY e.index");
		Query query = getDefaultDAO().getEntityManager().createQuery(sql.toString());
		return query.getResultList();
	}

	@Override
	public StringBuffer getResourceMenu(String roleId) throws BaseException {
		// When roleId is null, the role is missing or it has no resources, grant_resources stays
		// empty and no checkbox is pre-checked.
		StringBuffer html = new StringBuffer("\n");
		Collection<MemberResource> resources = getAllResource();
		Collection<MemberResource> grant_resources = new ArrayList<MemberResource>();
		if (roleId != null) {
			MemberRole role = getDefaultDAO().findById(MemberRole.class, roleId);
			if (role != null && role.getResources().size() > 0) {
				grant_resources = role.getResources();
			}
		}
		// xh numbers the top-level resources, those with a null parent, and suffixes their element
		// ids; with three roots the page gets MENUTABLE1 to MENUTABLE3 and menucount 3.
		int xh = 0;
		for (MemberResource resource : resources) {
			if (resource.getParent() == null) {
				System.out.println(resource.getName()+resource.getChildren().size());
				xh++;
				html.append("<table id='MENUTABLE" + xh + "' width=\"100%\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"1\">\n");
				html.append("<tr><!-- 顶层模块头 -->\n");
				html.append(" <td style=\"background-image: url('../widgets/menuinc/bg04.jpg');width: 30%;height: 18px;\" ><img src='../widgets/menuinc/jiantou1.gif' width='16' height='9' />&nbsp;<a href=\"javascript:showGrid('MENU" + xh + "');\">" + resource.getName() + "</a></td>\n");
				html.append(" <td style=\"background-image: url('../widgets/menuinc/bg04.jpg');width: 70%;\">\n");
				html.append("   <table  border='0' cellspacing='0' cellpadding='0'  id='chk" + xh + "'style='display:none' >\n");
				html.append("     <tr><td style=\"background-image: url('../widgets/menuinc/bg04.jpg');\">"
						+"全选"
						+ "<input name='chkAll' type='checkbox' id='chkAll' value='MENUTABLE" + xh
						+ "' onclick='javascript:selectDeptAll(this);' /></td></tr>\n");
				html.append("   </table>\n");

				html.append(" </td>\n");
				html.append("</tr><!-- 顶层模块尾 -->\n");

				html.append("<tr id='menulist" + xh + "' style='display:none' >\n");
				html.append("	<td colspan='2'>\n");
				html.append("	<table width='100%' border='0' cellspacing='0' cellpadding='0'>\n");
				html.append("\t\t<tr><td style=\"background: #006633;height: 1px;\"></td></tr>\n");
				html.append("\t\t<tr><td></td></tr>\n");
				getChildrenMenu(html, xh, resource.getName(), resource.getChildren(), grant_resources);
				html.append("\t\t<tr><td style=\"background: #006633;height: 1px;\"></td></tr>\n");
				html.append("	</table>\n");
				html.append("	</td>\n");
				html.append("</tr>\n");

				html.append("</table>\n\n");
			}
		}
		// menucount tells the page script how many numbered blocks exist.
		html.append("<input type='hidden' id='menucount' name='menucount' value='" + xh + "'>\n");
		html.append("\n");
		return new StringBuffer(html);
	}

	/**
	 * 获取子节点为叶子节点的资源
	 * 
	 * @param html
	 * @param title
	 * @param resources
	 * @param grant_resources
	 * @return
	 */
	private StringBuffer getChildrenMenu(StringBuffer html, int xh, String title, Collection<AbstractTreeEntity> resources, Collection<MemberResource> grant_resources) {

		// Runs two passes: first every leaf becomes a checkbox in one shared row, then each branch
		// gets a header row and a recursive call for its children.
		if (resources != null && resources.size() > 0) {
			// The leaf count is needed so the last leaf closes the row the first leaf opened. For
			// children A (leaf), B (branch) and C (leaf), countFile is 2, A opens the cell, C
			// closes it, and B's header follows.
			int countFile = countFileResource(resources);
			int file_count = 0;
			for (AbstractTreeEntity resource : resources) {
				if (resource.isLeaf()) {
					String selected = "";
					// Pre-checks the box when the role's resources contain this entity, as judged
					// by the entity's equals.
					if (grant_resources.contains(resource)) {
						selected = "checked='checked'";
					}
					file_count++;
					if (file_count == 1) {
						html.append("<tr><td style=\"background:#ffffff;\">\n");
					}
					html.append("<input type='checkbox' name='checkedResourceIds' value='" + resource.getId() + "' id='" + resource.getId() + "' " + selected + "/><label for='" + resource.getId() + "' class=''>" + resource.getName() + "</label>\n");
					if (countFile == file_count) {
						html.append("</td></tr>\n");
					}
				}
			}
			for (AbstractTreeEntity resource : resources) {
				if (!resource.isLeaf()) {
					// A branch at depth 1 shows only its own name; deeper branches carry the
					// accumulated path, so title "B" and child "C" give the header and next title
					// "B→C".
					String prefix = title + "→";
					if (resource.getDepth() == 1)
						prefix = "";
					html.append("<tr><td style=\"background: #006633;height: 1px;\"></td></tr>\n");
					html.append("<tr><td style=\"background:#F0F0F0;\">" + prefix + resource.getName() + "</td></tr>\n");
					html.append("<tr><td style=\"background: #006633;height: 1px;\"></td></tr>\n");
					getChildrenMenu(html, xh, prefix + resource.getName(), resource.getChildren(), grant_resources);
				}
			}
		} else {
			return html;
		}
		return html;
	}

	/**
	 * Counts only direct leaf children, not leaves further down the tree.
	 */
	private int countFileResource(Collection<AbstractTreeEntity> resources) {
		int count = 0;
		for (AbstractTreeEntity resource : resources) {
			if (resource.isLeaf())
				count++;
		}
		return count;
	}

	/**
	 * Prints the union of two sample sets, {1,2,3,4} and {1,2,5,6} giving the six values 1 to 6,
	 * in HashSet iteration order; unite is not called here.
	 */
	public static void main(String[] args) throws IOException {
		Set<Object> set1 = new HashSet<Object>();
		set1.add(1);
		set1.add(2);
		set1.add(3);
		set1.add(4);
		Set<Object> set2 = new HashSet<Object>();
		set2.add(1);
		set2.add(2);
		set2.add(5);
		set2.add(6);

		System.out.println("并集");
		set1.addAll(set2);

		for (Object o : set1) {
			System.out.println(o);
		}	
	}

	@Override
	public List<MemberResource> getAllResourceAndChildrenByMemberId(String memberId) {
		// The WHERE condition on ruser.member.id rejects rows where the left joins found no user,
		// so only resources reached through a role held by that member's users are returned, and
		// only those whose deleteStatus is false. Children are fetched as well, and DISTINCT
		// collapses the repeated rows.
		StringBuffer sql=new StringBuffer("SELECT DISTINCT res FROM MemberResource as res LEFT JOIN FETCH res.roles as rol ");
		sql.append("LEFT JOIN FETCH rol.users as ruser LEFT JOIN FETCH res.children");
		sql.append(" where  ruser.member.id=?1 and res.deleteStatus=false");
		return getDefaultDAO().query(sql.toString(), new Object[]{memberId});
	}

}
