/*
 * JPA entity for one node of the organisation tree in T_PZ_MEMBER_DEPT. It links to its parent and
 * children, to roles through the join table T_PZ_MEMBER_DEPT_ROLE, to the users whose dept points
 * at it, and eagerly to the owning Member. The add methods create a missing set and skip elements
 * already present, while the remove methods assume the set exists. Of these collections only roles
 * is an owning side, so links to users and children are persisted through MemberUser.dept and
 * through each child's parent.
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
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

@Entity
@Table(name = "T_PZ_MEMBER_DEPT")
@NamedQueries(value ={
	@NamedQuery(name="MemberDept.findByDeptForCode",
	query="SELECT t FROM MemberDept t WHERE t.code = :code")
})
@AnnoEntity(caption = "组织结构", isWriteLog = false)
public class MemberDept extends BusinessStringIdTreeEntity {
	//父节点
	@ManyToOne(cascade = CascadeType.REFRESH)
	@JoinColumn(name = "c_parent", referencedColumnName = "id", nullable = true)
	@OrderBy("index")
	@AnnoField(caption = "上级")
	private MemberDept parent;
	//子节点
	@OneToMany(mappedBy = "parent", cascade = { CascadeType.REFRESH, CascadeType.REMOVE })
	@OrderBy("index")
	@AnnoField(caption = "下级")
	private Set<MemberDept> children = new HashSet<MemberDept>();
	//角色权限
	@ManyToMany(cascade = { CascadeType.REFRESH },fetch=FetchType.LAZY)
	@JoinTable(name = "T_PZ_MEMBER_DEPT_ROLE", joinColumns = { @JoinColumn(name = "DEPT_ID") }, inverseJoinColumns = { @JoinColumn(name = "ROLE_ID") })
	private Set<MemberRole> roles = new HashSet<MemberRole>();
	//部门下的用户
	@OneToMany(cascade = { CascadeType.REFRESH }, mappedBy = "dept",fetch=FetchType.LAZY)
	@OrderBy("id ASC")
	private Set<MemberUser> users = new HashSet<MemberUser>();
	//配置的成员，比如集团为一个成员，某个成员单位，也属于集团的成员
	@ManyToOne(cascade = { CascadeType.REFRESH }, fetch = FetchType.EAGER)
	@JoinColumn(name = "MEMBER_ID")
	@AnnoField(caption = "所属会员")
	private Member member;
	/**
	 * Constructor.
	 */
	public MemberDept() {
		super();
	}
	// Goes through setParent, so parent must be a MemberDept or null.
	public MemberDept(String code, String name, MemberDept parent) {
		this();
		this.setCode(code);
		this.setName(name);
		this.setParent(parent);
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
		if (!this.roles.contains(role))
			this.roles.add(role);
	}

	public void removeRole(MemberRole role) {
		// Unlike addRole there is no null guard here; after setRoles(null) this throws
		// NullPointerException.
		this.roles.remove(role);
	}

	public Set<MemberUser> getUsers() {
		return users;
	}

	public void setUsers(Set<MemberUser> users) {
		this.users = users;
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

	public String getRoleNames() throws Exception {
		// Roles are fetched lazily, so when roles has not been loaded this method and getRoleIds
		// need the entity still attached to an open persistence context.
		return Collections3.extractToString(this.roles, "name", ", ");
	}

	public List<String> getRoleIds() throws Exception {
		return Collections3.extractToList(this.roles, "id");
	}

	public MemberDept getParent() {
		return this.parent;
	}

	public Set getChildren() {
		return this.children;
	}

	// Accepts the base tree type to fit the inherited contract and casts it; any other
	// AbstractTreeEntity subclass raises ClassCastException.
	public void setParent(AbstractTreeEntity parent) {
		this.parent = ((MemberDept) parent);
	}

	public void setChildren(Set children) {
		this.children = children;
	}
	public Member getMember() {
		return member;
	}
	public void setMember(Member member) {
		this.member = member;
	}
}
