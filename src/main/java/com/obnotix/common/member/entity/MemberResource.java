/*
 * JPA entity for one node of the resource tree in T_PZ_MEMBER_RESOURCE. A node carries a resource
 * type and string, an execute object, a dictionary-coded type with a transient display name, the
 * flags bj and struts (both true by default) and a required category. Parent and children form the
 * tree, and an optimistic-lock version guards against concurrent updates. Roles and users reach a
 * resource only through their own resources collections, so the sets here are inverse views. The
 * three constructors fill different subsets of fields for building nodes in code.
 */
package com.obnotix.common.member.entity;

import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.entity.BusinessStringIdTreeEntity;
import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;
import com.obnotix.utils.Collections3;

import java.util.HashSet;
import java.util.List;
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
import javax.persistence.Transient;
import javax.persistence.Version;
import javax.validation.constraints.Size;

@Entity
@Table(name = "T_PZ_MEMBER_RESOURCE")
@AnnoEntity(caption = "资源", isWriteLog=false)
public class MemberResource extends BusinessStringIdTreeEntity {
	/**
	 * 资源类型。
	 */
	@Column(name = "RES_TYPE", length = 30)
	@AnnoField(caption = "资源类型")
	@Size(max = 30)
	private String resType;
	/**
	 * 资源字符串。
	 */
	@Column(name = "RES_STRING", length = 255)
	@AnnoField(caption = "资源字符串")
	@Size(max = 255)
	private String resString;
	/**
	 * 是否生效，默认为T。
	 */
	@Column(name = "bj")
	@AnnoField(caption = "是否生效")
	private boolean bj = true;
	/**
	 * 是否受限，默认为T。
	 */
	@Column(name = "struts")
	@AnnoField(caption = "是否受限")
	private boolean struts = true;
	/**
	 * 执行对象。
	 */
	@Column(name = "executeObject", length=255)
	@AnnoField(caption = "执行对象")
	@Size(max = 255)
	private String executeObject;
	/**
	 * 资源类型。
	 */
	@Column(name = "type")
	@AnnoField(caption = "类型",dictname="ZDY_ZYLB")
	private String type;
	/**
	 * Not persisted; stays null after loading until a caller fills in the display text for type.
	 */
	@Transient
	private String typemc;
	/**
	 * 描述
	 */
	@Column(name = "descn", length = 255)
	@AnnoField(caption = "描述")
	@Size(max = 255)
	private String descn;
	/**
	 * 版本号。
	 */
	@Version
	@Column(name = "version", nullable = false)
	@AnnoField(caption = "版本")
	private Integer version;
	/**
	 * 系统序列号。
	 */
	@Column(name = "systemId", length = 255)
	@AnnoField(caption = "系统序列号")
	@Size(max = 255)
	private String systemId;
	
	//父节点
	@ManyToOne(cascade = CascadeType.REFRESH)
	@JoinColumn(name = "c_parent",referencedColumnName="id", nullable = true)
	@AnnoField(caption="上级")
	private MemberResource parent;
	/*
	 * 子节点
	 */
	@OneToMany(mappedBy="parent",cascade={CascadeType.REFRESH,CascadeType.REMOVE})
	@OrderBy("index")
	@AnnoField(caption="下级")
	private Set<MemberResource> children = new HashSet<MemberResource>();
	/*
	 * 数据种类
	 */
	@Column(name="c_category",nullable=false,length=30)
	@AnnoField(caption="数据种类")
	@Size(min=1,max=30)
	private String category;
	// 角色权限
	@ManyToMany(mappedBy = "resources", cascade = CascadeType.REFRESH)
	private Set<MemberRole> roles = new HashSet<MemberRole>();
	// 用户权限
	@ManyToMany(mappedBy = "resources", cascade = CascadeType.REFRESH)
	private Set<MemberUser> users = new HashSet<MemberUser>();

	/** The no arg constructor */
	public MemberResource() {
		super();
	}
	/**
	 * Builds a node without resType, resString or executeObject; those fields stay null.
	 */
	public MemberResource(int index, String name, String type, boolean bj, boolean struts, String category, MemberResource parent) {
		this();
		this.setIndex(index);
		this.setName(name);
		this.type = type;
		this.bj = bj;
		this.struts = struts;
		this.setCategory(category);
		this.setParent(parent);
	}
	public MemberResource(int index, String name, String executeObject, String type, boolean bj, boolean struts, String category, String resType, String resString, MemberResource parent) {
		this();
		this.setIndex(index);
		this.setName(name);
		this.executeObject = executeObject;
		this.type = type;
		this.bj = bj;
		this.struts = struts;
		this.setCategory(category);
		this.resType = resType;
		this.resString = resString;
		this.setParent(parent);
	}
	/**
	 * Sets the id and depth explicitly but leaves category null, so the node cannot be persisted
	 * until setCategory is called.
	 */
	public MemberResource(String id, int depth, String name, int index, boolean bj, MemberResource parent) {
		this();
		super.setId(id);
		this.setDepth(depth);
		this.setIndex(index);
		this.setName(name);
		this.bj = bj;
		this.setParent(parent);
	}
	public MemberResource getParent() {
		return this.parent;
	}
	public Set getChildren() {
		return this.children;
	}
	/**
	 * Casts to MemberResource; any other tree entity raises ClassCastException, and null clears
	 * the parent.
	 */
	public void setParent(AbstractTreeEntity parent) {
		this.parent = ((MemberResource)parent);
	}
	public void setChildren(Set children) {
		this.children = children;
	}
	public boolean getBj() {
		return this.bj;
	}
	public void setBj(boolean bj) {
		this.bj = bj;
	}
	
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getExecuteObject() {
		return executeObject;
	}
	public void setExecuteObject(String executeObject) {
		this.executeObject = executeObject;
	}
	public String getType() {
		return this.type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public String getTypemc() {
		return typemc;
	}
	public void setTypemc(String typemc) {
		this.typemc = typemc;
	}
	public Set<MemberRole> getRoles() {
		return roles;
	}
	public void setRoles(Set<MemberRole> roles) {
		this.roles = roles;
	}
	public void addRole(MemberRole role) {
		if (this.roles == null) {
			this.roles = new HashSet<MemberRole>();
		}
		// Duplicates are judged by MemberRole's equals and hashCode.
		if (!this.roles.contains(role))
			this.roles.add(role);
	}
	public void removeRole(MemberRole role) {
		// Throws NullPointerException if roles was set to null through setRoles; addRole recreates
		// the set, but this method does not.
		this.roles.remove(role);
	}
	public void addUser(MemberUser user) {
		if (this.users == null) {
			this.users = new HashSet<MemberUser>();
		}
		if (!this.users.contains(user))
			this.users.add(user);
	}
	public void removeUser(MemberUser user) {
		this.users.remove(user);
	}
	
	public String getResString() {
		return resString;
	}
	public void setResString(String resString) {
		this.resString = resString;
	}
	public String getResType() {
		return resType;
	}
	public void setResType(String resType) {
		this.resType = resType;
	}
	public boolean getStruts() {
		return struts;
	}
	public void setStruts(boolean struts) {
		this.struts = struts;
	}
	
	public String getDescn() {
		return descn;
	}

	public void setDescn(String descn) {
		this.descn = descn;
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
	public Set<MemberUser> getUsers() {
		return users;
	}
	public void setUsers(Set<MemberUser> users) {
		this.users = users;
	}
	public String getRoleNames() throws Exception{
		// Both this method and getRoleIds read the roles set, which is lazily loaded by default,
		// so the entity must be attached when roles has not been loaded yet.
		return Collections3.extractToString(this.roles, "name", ", ");
	}
	
	/**
	 * 得到所有角色Ids。
	 * @return List<String>
	 */
	public List<String> getRoleIds() throws Exception {
		return Collections3.extractToList(this.roles, "id");
	}
}
