/*
 * JPA entity for a department in a self-referencing tree: c_parent holds the parent's id, children
 * is the inverse side ordered by index, and StringIdTreeEntity supplies the UUID id and tree path.
 * Role links are written to a join table from this side, while the users set only mirrors
 * User.dept.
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
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * 组织结构(部门)树节点。删除部门时级联删除下级。本类维护T_PZ_RBAC_DEPT_ROLE关联；users由User.dept维护。
 */
@Entity
@Table(name = "T_PZ_RBAC_DEPT")
@AnnoEntity(caption = "组织结构", isWriteLog = false)
public class Dept extends StringIdTreeEntity {

	private static final long serialVersionUID = 1L;

	// 数据种类
	@Column(name = "c_category", nullable = false, length = 30)
	@AnnoField(caption = "数据种类")
	@Size(min = 1, max = 30)
	private String category;

	// 父节点
	@ManyToOne(cascade = CascadeType.REFRESH)
	@JoinColumn(name = "c_parent", referencedColumnName = "id", nullable = true)
	@AnnoField(caption = "上级")
	private Dept parent;

	// 子节点
	@OneToMany(mappedBy = "parent", cascade = { CascadeType.REFRESH, CascadeType.REMOVE })
	@OrderBy("index")
	@AnnoField(caption = "下级")
	private Set<Dept> children = new HashSet<Dept>();

	// 角色权限
	@ManyToMany(cascade = { CascadeType.REFRESH }, fetch = FetchType.LAZY)
	@JoinTable(name = "T_PZ_RBAC_DEPT_ROLE", joinColumns = { @JoinColumn(name = "DEPT_ID") }, inverseJoinColumns = { @JoinColumn(name = "ROLE_ID") })
	private Set<Role> roles = new HashSet<Role>();

	// 部门下的用户
	@OneToMany(cascade = { CascadeType.REFRESH }, mappedBy = "dept", fetch = FetchType.LAZY)
	@OrderBy("id ASC")
	private Set<User> users = new HashSet<User>();

	public Dept() {
		super();
	}

	// parent为空或没有主键时为根节点
	public Dept(String code, String name, String category, Dept parent) {
		// this() runs the field initialisers, so children, roles and users start as empty sets.
		this();
		this.setCode(code);
		this.setName(name);
		this.category = category;
		this.setParent(parent);
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * roles is the owning side, so changes to this set reach T_PZ_RBAC_DEPT_ROLE on flush; it
	 * loads lazily, so read it while the persistence context is open.
	 */
	public Set<Role> getRoles() {
		return roles;
	}

	public void setRoles(Set<Role> roles) {
		this.roles = roles;
	}

	public void addRole(Role role) {
		if (this.roles == null) {
			this.roles = new HashSet<Role>();
		}
		if (!this.roles.contains(role))
			this.roles.add(role);
	}

	public Set<User> getUsers() {
		return users;
	}

	/**
	 * users is the inverse of User.dept, so replacing this set is not persisted.
	 */
	public void setUsers(Set<User> users) {
		this.users = users;
	}

	// 只改本方(非维护端)，需同时设置user.setDept才会保存
	public void addUser(User user) {
		if (this.users == null) {
			this.users = new HashSet<User>();
		}
		if (!this.users.contains(user))
			this.users.add(user);
	}

	@Override
	public Dept getParent() {
		return this.parent;
	}

	// 非Dept的节点会抛出ClassCastException
	@Override
	public void setParent(AbstractTreeEntity parent) {
		// A null parent passes the cast and makes the department a root.
		this.parent = (Dept) parent;
	}

	/**
	 * Raw Set to match the base signature; its entries are Dept. Moving a node means changing the
	 * child's parent, since parent owns c_parent.
	 */
	@Override
	public Set getChildren() {
		return this.children;
	}

	@Override
	public void setChildren(Set children) {
		this.children = children;
	}
}
