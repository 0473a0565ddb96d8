/*
 * JPA entity for a role stored in T_PZ_MEMBER_ROLE, linking the resources it grants, the users and
 * departments assigned to it, its ACL entries and an optional owning member. The role owns the
 * role-resource join table, and it reaches its ACL rows through cascade ALL. The user and
 * department links are inverse sides, mapped by the roles fields of those entities. The add
 * helpers recreate a null set before adding and skip entries already present. The two ACL maps are
 * built lazily from acls and then reused, and the name and id helpers flatten linked entities for
 * display.
 */
package com.obnotix.common.member.entity;

import com.obnotix.common.member.enums.EMemberType;
import com.obnotix.core.entity.BusinessStringIdEntity;
import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;
import com.obnotix.core.enums.ERightCode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

/**
 * <p>Title: 角色</p>
 * <p>Description: 角色</p>
 */
@Entity
@Table(name = "T_PZ_MEMBER_ROLE")
@AnnoEntity(caption="角色",isWriteLog = false)
public class MemberRole extends BusinessStringIdEntity {

	/**
	 * 角色名称
	 */
	@Column(name = "name", length = 255,nullable = false,unique = true)
	@AnnoField(caption="角色名称")
	private String name;
	/**
	 * 描述 
	 */
	@Column(name = "intro")
	@AnnoField(caption="描述 ")
	private String intro;
	/**
	 * 状态
	 */
	@Column(name = "status")
	@AnnoField(caption="状态")
	private boolean status = true;
	/**
	 * 版本
	 */
	@Version
	@Column(nullable = false, name = "version")
	@AnnoField(caption="版本")
	private Integer version;
	
    /**
     * 关联资源
     */
    @ManyToMany(cascade = {CascadeType.REFRESH})
	@JoinTable(name = "T_PZ_MEMBER_ROLE_RESOURCE", joinColumns = {@JoinColumn(name = "ROLE_ID")}, inverseJoinColumns = {@JoinColumn(name = "RESOURCE_ID")})
    private Set<MemberResource> resources = new HashSet<MemberResource>();
    /**
     * 分配该角色的用户
     */
    @ManyToMany(cascade = {CascadeType.REFRESH},mappedBy="roles")
    private Set<MemberUser> users = new HashSet<MemberUser>();
	/**
	 * 分配该角色的部门
	 */
	@ManyToMany(cascade = {CascadeType.REFRESH},mappedBy="roles")
    private Set<MemberDept> depts = new HashSet<MemberDept>();
    
    /** 
     * 角色权限 
     */  
    @OneToMany(mappedBy = "role",cascade = javax.persistence.CascadeType.ALL)
    private Set<MemberAcl> acls = new HashSet<MemberAcl>();
    
    /**
     * 所属会员
     */
    @ManyToOne(optional=true,cascade = {CascadeType.REFRESH}) 
    @AnnoField(caption="所属会员")
    private Member member;
    
    
    
	/**
	 * 服务类型
	 */
    @Enumerated(value=javax.persistence.EnumType.ORDINAL)
    @AnnoField(caption="默认服务会员类型",dictname="ZDY_MEMBER_TYPE")
    @Column(name = "memberType",columnDefinition = "number(1)")
	private EMemberType memberType;
    
	/**
	 * Not persisted; it holds a display text for memberType that stays null on a loaded role until
	 * setMemberTypemc is called.
	 */
	@Transient
	private String memberTypemc;

    /**
     * No-argument constructor that JPA needs to build loaded rows; name stays null here although
     * its column is non-null and unique.
     */
    public MemberRole() {
    }
    
    /**
     * Sets only name and intro; status starts true, and version stays null until the persistence
     * provider assigns it when the row is first saved.
     */
    public MemberRole(String name,String intro) {
        this.name = name;
        this.intro = intro;
    }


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
	/**
	 * Optimistic-lock counter managed by JPA: the provider increments it on each update and
	 * rejects a flush whose version no longer matches the row.
	 */
	public Integer getVersion() {
		return version;
	}
	public void setVersion(Integer version) {
		this.version = version;
	}
	/**
	 * Returns the live set; this side owns T_PZ_MEMBER_ROLE_RESOURCE, so changes made through it
	 * become role-resource rows on flush.
	 */
	public Set<MemberResource> getResources() {
		return resources;
	}
	public void setResources(Set<MemberResource> resources) {
		this.resources = resources;
	}
	
	/**
	 * 添加资源
	 * @param resource
	 */
	public void addResource(MemberResource resource) {
		// Recreates a null set, for example after setResources(null), so the add below has a set
		// to work on.
		if(resources==null) {
			resources = new HashSet<MemberResource>();
		}
		if(!resources.contains(resource)) {
			resources.add(resource);
		}
	}
	/**
	 * 去掉包含资源
	 * @param resource
	 */
	public void removeResource(MemberResource resource) {
		resources.remove(resource);
	}
	
	/**
	 * 分配到该角色的用户
	 * @return
	 */
	public Set<MemberUser> getUsers() {
		return users;
	}
	/**
	 * 设置分配到该角色的用户
	 * @param users
	 */
	public void setUsers(Set<MemberUser> users) {
		this.users = users;
	}
	
	/**
	 * 添加用户
	 * @param user
	 */
	public void addUser(MemberUser user) {
		if(users==null) {
			users=new HashSet<MemberUser>();
		}
		// Changes only this in-memory set: users is the inverse side mapped by MemberUser.roles,
		// so the link is saved only when the user's roles also contain this role.
		if(!users.contains(user)) {
			users.add(user);
		}
	}
	
	/**
	 * 去除包含用户
	 * @param user
	 */
	public void removeUser(MemberUser user) {
		users.remove(user);
	}
    
	/**
	 * 分配给该角色的部门
	 * @return
	 */
	public Set<MemberDept> getDepts() {
		return depts;
	}
	/**
	 * 设置分配给该角色的部门
	 * @param depts
	 */
	public void setDepts(Set<MemberDept> depts) {
		this.depts = depts;
	}

    /**
     * Live set; because of cascade ALL, persisting, merging or removing the role carries the same
     * operation to these ACL rows.
     */
    public Set<MemberAcl> getAcls() {
        return acls;
    }

    public void setAcls(Set<MemberAcl> acls) {
        this.acls = acls;
    }
    
    /**
     * Owning member, which may be null because the relation is optional.
     */
    public Member getMember() {
		return member;
	}
	public void setMember(Member member) {
		this.member = member;
	}
	
	/**
	 * memberType is stored by ordinal in a one-digit number column, so reordering EMemberType
	 * constants changes the meaning of saved rows.
	 */
	public EMemberType getMemberType() {
		return memberType;
	}

	public void setMemberType(EMemberType memberType) {
		this.memberType = memberType;
	}

    public String getMemberTypemc() {
		return memberTypemc;
	}


	public void setMemberTypemc(String memberTypemc) {
		this.memberTypemc = memberTypemc;
	}


	//添加部门
	/**
	 * @param dept
	 */
	public void addDept(MemberDept dept) {
		if(depts==null) {
			depts = new HashSet<MemberDept>();
		}
		// Same inverse-side rule as addUser: the department's own roles set decides what is
		// persisted.
		if(!depts.contains(dept)) {
			depts.add(dept);
		}		
	}
	
	//去除部门
	/**
	 * @param dept
	 */
	public void removeDept(MemberDept dept) {
		depts.remove(dept);		
	}
    //添加权限
    public void addAcl(MemberAcl acl) {
        if(acls == null) {
            acls = new HashSet<MemberAcl>(); 
        }
        // An ACL already in the set is left untouched, including its role field.
        if(!acls.contains(acl)) {
            // Sets the back-reference first because MemberAcl.role is the owning side of this
            // mapping; without it the saved ACL would not point at this role.
            acl.setRole(this);
            acls.add(acl);
        }
    }  
    
    //去除权限
    public void removeAcl(MemberAcl acl) {
        // Only drops the ACL from this set; with no orphanRemoval the row and its role reference
        // stay as they are.
        acls.remove(acl);
    } 
    
    /**
     * Transient cache keyed by ACL method id, filled only by getAclsRightCode and never cleared in
     * this class.
     */
    @Transient
    private Map<String,ERightCode> aclsRightCode = new HashMap<String,ERightCode>();
    /**
     * 获得权限
     * @return 
     */
    public Map<String, ERightCode> getAclsRightCode() {
    	// A non-empty cache is returned as is, so after the first fill later changes to acls do
    	// not reach the returned map; an empty map is rebuilt on every call.
    	if(aclsRightCode!=null && aclsRightCode.size()>0) {
    		return aclsRightCode;
    	}
    	if(acls!=null) {
    		for(MemberAcl acl : acls) {
    			// ACLs that share a method id overwrite each other, so which right code survives
    			// depends on the HashSet iteration order; two ACLs on one id leave a single entry.
    			aclsRightCode.put(acl.getAclMethodid(), acl.getRightCode());
    		}
    	}
		return aclsRightCode;
	}

    /**
     * Transient cache like aclsRightCode, but it maps each method id to the whole MemberAcl entry.
     */
    @Transient
    private Map<String,MemberAcl> aclsRight = new HashMap<String,MemberAcl>();
	public Map<String, MemberAcl> getAclsRight() {
		// Same fill-once rule as getAclsRightCode; the two caches are filled independently of each
		// other.
		if(aclsRight!=null && aclsRight.size()>0) {
    		return aclsRight;
    	}
    	if(acls!=null) {
    		for(MemberAcl acl : acls) {
    			aclsRight.put(acl.getAclMethodid(), acl);
    		}
    	}
		return aclsRight;
	}
    
	/**
	 * Returns "" for a null or empty set; otherwise it delegates to Collections3.extractToString
	 * with the name property and ", " as separator.
	 */
	public String getResourceNames() throws Exception {
		if(resources!=null && resources.size()>0) {
			return com.obnotix.utils.Collections3.extractToString(resources, "name", ", ");
		}
		return "";
	}
	
	public List<String> getResourceIds() {
		return com.obnotix.utils.Collections3.extractToList(resources, "id");
	}
	
	/**
	 * Same empty-to-"" rule as getResourceNames, reading userName from each assigned user;
	 * getTrueNames reads trueName instead.
	 */
	public String getUserNames() throws Exception {
		if(users!=null && users.size()>0) {
			return com.obnotix.utils.Collections3.extractToString(users, "userName", ", ");
		}
		return "";
	}
	
	public String getTrueNames() throws Exception {
		if(users!=null && users.size()>0) {
			return com.obnotix.utils.Collections3.extractToString(users, "trueName", ", ");
		}
		return "";
	}
	
	public List<Long> getUserIds() throws Exception {
		return com.obnotix.utils.Collections3.extractToList(users, "id");
	}

}
