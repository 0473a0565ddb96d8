/*
 * Persistent role, named uniquely within a systemId, that links to resources, authorities, users,
 * departments and its own access-control entries. Role owns the resource and authority join tables
 * and the Acl collection, while User and Dept own their role links, so addUser and addDept change
 * memory only. Two transient maps, built lazily from acls, let callers look up an ACL or its right
 * code by method id.
 */
package com.obnotix.rbac.domain;

import com.obnotix.core.entity.StringIdEntity;
import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;
import com.obnotix.core.enums.ERightCode;
import com.obnotix.utils.Collections3;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;
import javax.persistence.Version;
import javax.validation.constraints.Size;

/**
 * The unique constraint applies to name together with systemId, so the same name may repeat under
 * different systems.
 */
@Entity
@Table(name = "T_PZ_RBAC_ROLE", uniqueConstraints = { @UniqueConstraint(columnNames = { "name", "systemId" }) })
@AnnoEntity(caption = "角色", isWriteLog=false)
public class Role extends StringIdEntity {

	@Column(name = "name", length = 50, nullable = false)
	@AnnoField(caption = "角色名称")
	@Size(min = 1, max = 50)
	private String name;

	@Column(name = "intro", length = 100)
	@AnnoField(caption="描述 ")
	@Size(max=100)
	private String intro;

	@Column(name = "status")
	@AnnoField(caption = "状态")
	private boolean status;

	@Column(name = "purview", length = 4000)
	@AnnoField(caption = "权限条件")
	private String purview;

	@Column(name = "purviewCount")
	@AnnoField(caption = "权限数量")
	private Integer purviewCount;

	// javax.persistence.Version 实现乐观锁控制
	@Version
	@Column(name = "version", nullable = false)
	@AnnoField(caption = "版本")
	private Integer version;

	@Column(name = "systemId")
	@AnnoField(caption = "系统序列号")
	private String systemId;

	// Owning side of the ROLE_ID/RESOURCE_ID join table; only REFRESH cascades, so linked
	// resources must already be persistent.
	@ManyToMany(cascade = CascadeType.REFRESH)
	@JoinTable(name = "T_PZ_RBAC_ROLE_RESOURCE", joinColumns = @JoinColumn(name = "ROLE_ID") ,
			inverseJoinColumns = @JoinColumn(name = "RESOURCE_ID"))
	private Set<Resource> resources = new HashSet<Resource>();

	// Owning side of the authority link that Authority.roles mirrors; only REFRESH cascades here
	// as well.
	@ManyToMany(cascade = CascadeType.REFRESH)
	@JoinTable(name = "T_PZ_RBAC_ROLE_AUTHORITY", joinColumns = @JoinColumn(name = "ROLE_ID"), 
			inverseJoinColumns = @JoinColumn(name = "AUTHORITY_ID"))
	private Set<Authority> authoritys = new HashSet<Authority>();

	// Inverse side owned by the roles field of User, so changes made only here are not stored.
	@ManyToMany(cascade = CascadeType.REFRESH ,mappedBy="roles")
	private Set<User> users = new HashSet<User>();

	// Inverse side owned by the roles field of Dept; changes made only here are not stored.
	@ManyToMany(cascade = CascadeType.REFRESH ,mappedBy="roles")
	private Set<Dept> depts = new HashSet<Dept>();

	// Inverse of Acl.role with all operations cascaded, so saving or deleting a role saves or
	// deletes its ACLs.
	@OneToMany(mappedBy = "role", cascade = CascadeType.ALL)
	private Set<Acl> acls = new HashSet<Acl>();
	// ========================================================== //
	//
	// Constructor
	//
	// ========================================================== //

	public Role() {
	}

	// Leaves status false, systemId null and version null until the provider assigns it on the
	// first persist.
	public Role(String name, String intro, String purview, Integer purviewCount) {
		this.name = name;
		this.intro = intro;
		this.purview = purview;
		this.purviewCount = purviewCount;
	}

	// ========================================================== //
	//
	// getter setter method
	//
	// ========================================================== //

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getPurview() {
		return purview;
	}

	public void setPurview(String purview) {
		this.purview = purview;
	}

	public Integer getPurviewCount() {
		return purviewCount;
	}

	public void setPurviewCount(Integer purviewCount) {
		this.purviewCount = purviewCount;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public Set<Resource> getResources() {
		return resources;
	}

	public void setResources(Set<Resource> resources) {
		this.resources = resources;
	}

	// Recreates the set if setResources left it null; the contains check relies on Resource
	// equality.
	public void addResource(Resource resource) {
		if (resources == null) {
			resources = new HashSet<Resource>();
		}
		if (!resources.contains(resource)) {
			resources.add(resource);
		}
	}

	// Assumes resources is not null; unlike addResource, it does not recreate the set.
	public void removeResource(Resource resource) {
		resources.remove(resource);
	}

	public Set<Authority> getAuthoritys() {
		return authoritys;
	}

	public void setAuthoritys(Set<Authority> authoritys) {
		this.authoritys = authoritys;
	}

	public void addAuthority(Authority authority) {
		if (authoritys == null) {
			authoritys = new HashSet<Authority>();
		}
		if (!authoritys.contains(authority)) {
			authoritys.add(authority);
		}
	}

	public void removeAuthority(Authority authority) {
		authoritys.remove(authority);
	}

	public Set<User> getUsers() {
		return users;
	}

	public void setUsers(Set<User> users) {
		this.users = users;
	}

	public void addUser(User user) {
		if (users == null) {
			users = new HashSet<User>();
		}
		if (!users.contains(user)) {
			users.add(user);
		}
	}

	public void removeUser(User user) {
		users.remove(user);
	}

	public Set<Dept> getDepts() {
		return depts;
	}

	public void setDepts(Set<Dept> depts) {
		this.depts = depts;
	}

	public Set<Acl> getAcls() {
		return acls;
	}

	public void setAcls(Set<Acl> acls) {
		this.acls = acls;
	}

	public void addDept(Dept dept) {
		if (depts == null) {
			depts = new HashSet<Dept>();
		}
		if (!depts.contains(dept)) {
			depts.add(dept);
		}
	}

	public void removeDept(Dept dept) {
		depts.remove(dept);
	}

	// Sets the back-reference before adding because Acl.role is the owning column; an ACL equal to
	// one already present is left untouched, role included.
	public void addAcl(Acl acl) {
		if (acls == null) {
			acls = new HashSet<Acl>();
		}
		if (!acls.contains(acl)) {
			acl.setRole(this);
			acls.add(acl);
		}
	}

	// Detaches in memory only: acl.role is not cleared, and lookup maps that were already built
	// keep the entry.
	public void removeAcl(Acl acl) {
		acls.remove(acl);
	}

	// Right codes keyed by aclMethodid; never persisted, and filled by getAclsRightCode.
	@Transient
	private Map<String, ERightCode> aclsRightCode = new HashMap<String, ERightCode>();

	public Map<String, ERightCode> getAclsRightCode() {
		// Once non-empty, the cache is returned as is, so later ACL changes don't show; an empty
		// cache is rebuilt on every call. ACLs sharing a method id keep whichever one the set
		// yields last.
		if (aclsRightCode != null && aclsRightCode.size() > 0) {
			return aclsRightCode;
		}
		if (acls != null) {
			for (Acl acl : acls) {
				aclsRightCode.put(acl.getAclMethodid(), acl.getRightCode());
			}
		}
		return aclsRightCode;
	}

	@Transient
	private Map<String, Acl> aclsRight = new HashMap<String, Acl>();

	// Same lazy build as getAclsRightCode, but maps each method id to the Acl itself; the two
	// caches fill independently.
	public Map<String, Acl> getAclsRight() {
		if (aclsRight != null && aclsRight.size() > 0) {
			return aclsRight;
		}
		if (acls != null) {
			for (Acl acl : acls) {
				aclsRight.put(acl.getAclMethodid(), acl);
			}
		}
		return aclsRight;
	}
	
	// Joins resource names with ", "; an empty or null set returns "" without calling
	// Collections3.
	public String getResourceNames() throws Exception {
		if (resources != null && resources.size() > 0) {
			return Collections3.extractToString(resources, "name", ", ");
		} else {
			return "";
		}
	}
	
	// Passes the set straight to Collections3 with no empty check, unlike getResourceNames.
	public List<String> getResourceIds() {
		return Collections3.extractToList(resources, "id");
	}
	
	// Uses displayName, not name: authorities shown as "Users" and "Logs" yield "Users, Logs", and
	// an empty set yields "".
	public String getAuthorityNames() throws Exception {
		if (authoritys != null && authoritys.size() > 0) {
			return Collections3.extractToString(authoritys, "displayName", ", ");
		} else {
			return "";
		}
	}
	
	public List<String> getAuthorityIds() {
		return Collections3.extractToList(authoritys, "id");
	}
	
	// Joins each linked user's userName with ", "; empty or null gives "".
	public String getUserNames() throws Exception {
		if (users != null && users.size() > 0) {
			return Collections3.extractToString(users, "userName", ", ");
		} else {
			return "";
		}
	}
	
	// Same as getUserNames but reads each user's trueName.
	public String getTrueNames() throws Exception {
		if (users != null && users.size() > 0) {
			return Collections3.extractToString(users, "trueName", ", ");
		} else {
			return "";
		}
	}
	
	public List<String> getUserIds() throws Exception {
		return Collections3.extractToList(users, "id");
		
	}

}
