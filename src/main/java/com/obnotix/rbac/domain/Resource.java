/*
 * JPA entity for a menu resource in a self-referencing tree, holding a type code, resType and
 * resString, an executeObject, the active flag bj, the restricted flag struts and a required
 * category. The parent and children mapping works as in Dept, with c_parent owned by parent and
 * children ordered by index. Both bj and struts default to true, and the constructors overwrite
 * them with their arguments.
 */
package com.obnotix.rbac.domain;

import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.entity.StringIdTreeEntity;
import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * 资源(菜单)树节点。删除资源时级联删除下级。Role和User维护多对多关联(mappedBy "resources")，
 * 只改这里的集合不会保存。
 */
@Entity
@Table(name = "T_PZ_RBAC_RESOURCE")
@AnnoEntity(caption = "资源", isWriteLog = false)
public class Resource extends StringIdTreeEntity {

	private static final long serialVersionUID = 1L;

	// 资源类型
	@Column(name = "RES_TYPE", length = 30)
	@AnnoField(caption = "资源类型")
	@Size(max = 30)
	private String resType;

	// 资源字符串
	@Column(name = "RES_STRING", length = 255)
	@AnnoField(caption = "资源字符串")
	@Size(max = 255)
	private String resString;

	// 是否生效，默认为T
	@Column(name = "bj")
	@AnnoField(caption = "是否生效")
	private boolean bj = true;

	// 是否受限，默认为T
	@Column(name = "struts")
	@AnnoField(caption = "是否受限")
	private boolean struts = true;

	// 执行对象
	@Column(name = "executeObject", length = 255)
	@AnnoField(caption = "执行对象")
	@Size(max = 255)
	private String executeObject;

	// 类型
	@Column(name = "type", length = 30)
	@AnnoField(caption = "类型", dictname = "ZDY_ZYLB")
	@Size(max = 30)
	private String type;

	// 数据种类
	@Column(name = "c_category", nullable = false, length = 30)
	@AnnoField(caption = "数据种类")
	@Size(min = 1, max = 30)
	private String category;

	// 父节点
	@ManyToOne(cascade = CascadeType.REFRESH)
	@JoinColumn(name = "c_parent", referencedColumnName = "id", nullable = true)
	@AnnoField(caption = "上级")
	private Resource parent;

	// 子节点
	@OneToMany(mappedBy = "parent", cascade = { CascadeType.REFRESH, CascadeType.REMOVE })
	@OrderBy("index")
	@AnnoField(caption = "下级")
	private Set<Resource> children = new HashSet<Resource>();

	// 角色权限
	@ManyToMany(mappedBy = "resources", cascade = CascadeType.REFRESH)
	private Set<Role> roles = new HashSet<Role>();

	// 用户权限(个人收藏)
	@ManyToMany(mappedBy = "resources", cascade = CascadeType.REFRESH)
	private Set<User> users = new HashSet<User>();

	public Resource() {
		super();
	}

	// executeObject、resType、resString为空
	public Resource(int index, String name, String type, boolean bj, boolean struts, String category, Resource parent) {
		// The index decides the resource's position among its siblings, since children are ordered
		// by index.
		this();
		this.setIndex(index);
		this.setName(name);
		this.type = type;
		this.bj = bj;
		this.struts = struts;
		this.category = category;
		this.setParent(parent);
	}

	/**
	 * Several adjacent String parameters share a type, so swapped arguments still compile; the
	 * order is name, executeObject, type, then bj, struts, category, resType, resString.
	 */
	public Resource(int index, String name, String executeObject, String type, boolean bj, boolean struts, String category, String resType, String resString, Resource parent) {
		this();
		this.setIndex(index);
		this.setName(name);
		this.executeObject = executeObject;
		this.type = type;
		this.bj = bj;
		this.struts = struts;
		this.category = category;
		this.resType = resType;
		this.resString = resString;
		this.setParent(parent);
	}

	@Override
	public Resource getParent() {
		return this.parent;
	}

	// 非Resource的节点会抛出ClassCastException
	@Override
	public void setParent(AbstractTreeEntity parent) {
		// A null parent passes the cast and makes the resource a root.
		this.parent = (Resource) parent;
	}

	/**
	 * Raw Set to match the base signature; its entries are Resource.
	 */
	@Override
	public Set getChildren() {
		return this.children;
	}

	@Override
	public void setChildren(Set children) {
		this.children = children;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public String getResString() {
		return resString;
	}

	public void setResString(String resString) {
		this.resString = resString;
	}

	public boolean getBj() {
		return bj;
	}

	public void setBj(boolean bj) {
		this.bj = bj;
	}

	public boolean getStruts() {
		return struts;
	}

	public void setStruts(boolean struts) {
		this.struts = struts;
	}

	public String getExecuteObject() {
		return executeObject;
	}

	public void setExecuteObject(String executeObject) {
		this.executeObject = executeObject;
	}

	/**
	 * AnnoField links type to the ZDY_ZYLB dictionary; resType is a separate column with no
	 * dictionary.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * roles loads lazily by default for a many-to-many and only cascades REFRESH, so saving a
	 * resource never saves its roles.
	 */
	public Set<Role> getRoles() {
		return roles;
	}

	public void setRoles(Set<Role> roles) {
		this.roles = roles;
	}

	// 只改本方，需同时role.addResource才会保存
	public void addRole(Role role) {
		// Recreates the set if setRoles(null) cleared it, so addRole never fails on a null
		// collection.
		if (this.roles == null) {
			this.roles = new HashSet<Role>();
		}
		if (!this.roles.contains(role))
			this.roles.add(role);
	}

	public Set<User> getUsers() {
		return users;
	}

	public void setUsers(Set<User> users) {
		this.users = users;
	}

	// 只改本方，需同时user.addResource才会保存
	public void addUser(User user) {
		// Same null guard as addRole, for setUsers(null).
		if (this.users == null) {
			this.users = new HashSet<User>();
		}
		if (!this.users.contains(user))
			this.users.add(user);
	}

	/**
	 * A null set makes this a no-op; the link row only goes once the owning User also drops this
	 * resource.
	 */
	public void removeUser(User user) {
		if (this.users != null)
			this.users.remove(user);
	}
}
