/*
 * Persistent permission node arranged as a tree: each Authority has an optional parent and an
 * index-ordered set of children, and is linked to Roles many-to-many. The Role side owns that join
 * table, so Authority.roles mirrors it for reads, while Role.addAuthority is what stores a new
 * link. Helper getters flatten the linked roles into a comma-separated name string or an id list.
 */
package com.obnotix.rbac.domain;

import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.entity.StringIdTreeEntity;
import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;
import com.obnotix.utils.Collections3;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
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

@Entity
@Table(name = "T_PZ_RBAC_AUTHORITIES")
@AnnoEntity(caption = "权限", isWriteLog=true)
@AttributeOverrides({
		// Maps the inherited name to a required 255-character column and the inherited index to
		// column "no"; children are sorted on this index.
		@AttributeOverride(name = "name", column = @Column(name = "name", nullable = false, length = 255)),
		@AttributeOverride(name = "index", column = @Column(name = "no", nullable = false)) })
public class Authority extends StringIdTreeEntity {

	@Column(name = "displayName", length = 100)
	@AnnoField(caption = "显示名称")
	@Size(max = 100)
	private String displayName;// 显示名称

	@Column(name = "descn", length = 200)
	@AnnoField(caption = "描述")
	@Size(max = 200)
	private String descn;// 描述

	// Required at the column level but set by neither constructor, so assign it before persisting.
	@Column(name = "c_category", nullable = false, length = 30)
	@AnnoField(caption = "数据种类")
	@Size(max = 30)
	private String category;

	// Null for a root node; only REFRESH cascades, so persisting or removing a child is not
	// propagated to its parent.
	@ManyToOne(cascade = CascadeType.REFRESH)
	@JoinColumn(name = "c_parent", referencedColumnName = "id", nullable = true)
	@AnnoField(caption = "上级")
	private Authority parent;

	// Inverse of parent with REMOVE cascaded, so deleting a node deletes its children, and theirs
	// in turn, down the whole subtree.
	@OneToMany(mappedBy = "parent", cascade = { CascadeType.REFRESH, CascadeType.REMOVE })
	@OrderBy("index")
	@AnnoField(caption = "下级")
	private Set<Authority> children = new HashSet<Authority>();

	// Inverse side of Role.authoritys; changes made only here are not written to the join table.
	@ManyToMany(mappedBy = "authoritys", cascade = { CascadeType.REFRESH })
	private Set<Role> roles = new HashSet<Role>();

	// ========================================================== //
	//
	// Constructor
	//
	// ========================================================== //

	public Authority() {

	}

	// Sets name, displayName and descn only; parent, category and index stay unset.
	public Authority(String name, String displayName, String descn) {
		super.setName(name);
		this.displayName = displayName;
		this.descn = descn;
	}

	// ========================================================== //
	//
	// override ITreeEntity methods
	//
	// ========================================================== //

	@Override
	public Authority getParent() {
		return parent;
	}

	@Override
	public Set getChildren() {
		return children;
	}

	// Accepts the generic tree type but casts it, so passing a node that is not an Authority
	// throws ClassCastException.
	public void setParent(AbstractTreeEntity parent) {
		this.parent = (Authority) parent;
	}

	// Raw Set, so element types aren't checked here; only Authority instances belong in it.
	public void setChildren(Set children) {
		this.children = children;
	}

	// ========================================================== //
	//
	// getter setter method
	//
	// ========================================================== //

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescn() {
		return descn;
	}

	public void setDescn(String descn) {
		this.descn = descn;
	}

	public Set<Role> getRoles() {
		return roles;
	}

	public void setRoles(Set<Role> roles) {
		this.roles = roles;
	}

	// Creates the set on demand if setRoles left it null; this updates only this in-memory side of
	// the link.
	public void addRole(Role role) {
		if (roles == null)
			roles = new HashSet<Role>();
		if (!roles.contains(role)) {
			roles.add(role);
		}
	}

	// Assumes roles is not null; unlike addRole, it does not recreate the set.
	public void removeRole(Role role) {
		roles.remove(role);
	}

	// Joins each role's name with ", ", e.g. roles Admin and Guest give "Admin, Guest" in set
	// iteration order.
	public String getRoleNames() throws Exception {
		return Collections3.extractToString(roles, "name", ", ");
	}

	// Collects each linked role's id, in set iteration order.
	public List<String> getRoleIds() throws Exception {
		return Collections3.extractToList(roles, "id");
	}
}
