/*
 * JPA entity for a user account, stored in T_PZ_MEMBER_USER together with every subclass, told
 * apart by the string column user_type. It holds login and profile data, login tracking counters
 * and links to roles, a department, an owning member and directly granted resources. Access rights
 * are derived in two steps: getRolesForRight merges the user's own roles with the department's
 * roles, and getAclsForRight folds all their ACLs into one map per key, keeping the higher right
 * code. Both results are cached in transient fields on first use, so role or department changes
 * made later on the same instance do not reach them.
 */
package com.obnotix.common.member.entity;

import com.obnotix.core.entity.BusinessStringIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;
import com.obnotix.rbac.domain.Gender;
import com.obnotix.rbac.domain.IAcl;
import com.obnotix.rbac.domain.IUser;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.Version;
import javax.validation.constraints.NotNull;

/**
 * <p>Description: 用户</p>
 */
@Table(name = "T_PZ_MEMBER_USER")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE) //所有子类共用一个表，以user_type列区分
@DiscriminatorColumn(name = "user_type", discriminatorType = DiscriminatorType.STRING)
@NamedQueries({@NamedQuery(name = "MemberUser.findByLogin",query = "SELECT t FROM MemberUser t WHERE t.userName = :userName")})
@Entity
public class MemberUser extends BusinessStringIdEntity implements IUser<String> {
	
	// 登录名
	@Column(length = 255,nullable = false,unique = true)
	@AnnoField(caption="登录名称")
	@NotNull
    private String userName;
	// 真实姓名
	@Column(length = 255,nullable = false)
	@AnnoField(caption="真实姓名")
	@NotNull
    private String trueName;
	// 密码
	@Column(length = 255)
	@AnnoField(caption="密码")
	@NotNull
    private String password;
	// 邮箱
	@Column(length = 255)
	@AnnoField(caption="邮箱地址")
	@NotNull
    private String email;
	// 昵称
	@Column(length = 128)
	@AnnoField(caption="昵称")
    private String nickname;
    /**
     * 性别
     */
	@Enumerated(EnumType.STRING)
	@Column(length = 16)
	@AnnoField(caption="性别")
    private Gender gender;
    /**
     * 相片
     */
    @OneToOne(fetch=FetchType.LAZY, optional=true)
    @AnnoField(caption="相片")
    private MemberPhoto photo;
    /**
     * 签名
     */
    @Column(length = 255)
    @AnnoField(caption="签名")
    private String signature;
    /**
     * 联系电话
     */
    @Column(length = 255)
    @AnnoField(caption="联系电话")
    @NotNull
    private String tel;
    /**
     * 最后登录时间
     */
    @Temporal(TemporalType.TIMESTAMP)
    @AnnoField(caption="最后登录时间/最后(上次)访问时间")
    private Date lastLoginTime;
    /**
     * 最后登录IP
     */
    @Column(length = 50)
    @AnnoField(caption="最后登录IP/最后(上次)访问时所使用的ip地址")
    private String lastLoginIp;
    /**
     * 登录次数
     */
    @AnnoField(caption="总的登录次数")
    private int loginTimes = 0;
    /**
     * 录入人
     */
    @Column(name = "inputUser",length = 128)
    @AnnoField(caption="录入员" )
    private String inputUser;
    /**
     * 录入时间
     */
    @Temporal(TemporalType.TIMESTAMP)
    @AnnoField(caption="录入时间/注册时间" )
    private Date inputTime;
    /**
     * 启用/停用,true为启用
     */
    @AnnoField(caption="启用停用" )
    private boolean status = true;
    /**
     * 登录错误次数
     */
    @AnnoField(caption="连续登录错误次数" )
    private int errorTimes = 0;  
    /**
     * 地区
     */
    @AnnoField(caption="地区" )
    private String region;
    /**
     * 描述
     */
    @AnnoField(caption="描述" )
    private String descn;
    /**
     * 发表的总主题数
     */
    @AnnoField(caption="发表的总主题数" )
    private int topicCount = 0;
    /**
     * 发表的总文章数
     */
    @AnnoField(caption="发表的总文章数" )
    private int articleCount = 0;
    /**
     * 自动登录认证密钥
     */
    @Column(length = 128)
    private String autoLoginAuthKey;
    /**
     * 激活码
     */
    private String activationKey;
    /**
     * 版本
     */
    @Version
    @Column(nullable = false)
    @AnnoField(caption="版本")
    private Integer version;
    /**
     * 最后sessionId
     */
    @Column(length = 64)
    @AnnoField(caption="最后一次登录sessionId")
    private String lastSessionId;
    /**
     * 分配: 关联角色
     */
    @ManyToMany(cascade = {CascadeType.REFRESH},fetch = FetchType.EAGER)
	@JoinTable(name = "T_PZ_MEMBER_USER_ROLE", joinColumns = {@JoinColumn(name = "USER_ID")}, inverseJoinColumns = {@JoinColumn(name = "ROLE_ID")})
    private Set<MemberRole> roles = new HashSet<MemberRole>();
    /**
     * 用户所属部门
     */
    @ManyToOne(cascade = {CascadeType.REFRESH})
	@JoinColumn(name = "DEPT_ID")
    @AnnoField(caption="所属部门" )
    private MemberDept dept;
    
    /**
     * 所属会员
     */
    @ManyToOne(cascade = {CascadeType.REFRESH}) 
    @AnnoField(caption="所属会员")
    private Member member;
    
    /**
     * 关联资源
     */
    @ManyToMany(cascade = {CascadeType.REFRESH})
	@JoinTable(name = "T_PZ_MEMBER_USER_RESOURCE", joinColumns = {@JoinColumn(name = "USER_ID")}, inverseJoinColumns = {@JoinColumn(name = "RESOURCE_ID")})
    private Set<MemberResource> resources = new HashSet<MemberResource>();

    // True only for instances of AdminUser or its subclasses; in the single-table mapping the
    // class of a loaded user follows its user_type value, so the result reflects the stored row
    // type.
    public boolean isAdminUser() {
  	    if(this instanceof AdminUser) {
  	    	return true;
  	    }
  	    return false;
  	}

    // userName is the unique login name that the named query MemberUser.findByLogin matches
    // exactly.
    @Override
    public String getUserName() {
		return userName;
	}
	@Override
	public void setUserName(String userName) {
		this.userName = userName;
	}
	@Override
	public String getTrueName() {
		return trueName;
	}
	@Override
	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}
	@Override
	public String getPassword() {
		return password;
	}
	// The column itself allows null; only Bean Validation's @NotNull rejects a null value when the
	// entity is validated, and the same holds for email and tel.
	@Override
	public void setPassword(String password) {
		this.password = password;
	}
	@Override
	public String getEmail() {
		return email;
	}
	@Override
	public void setEmail(String email) {
		this.email = email;
	}
	@Override
	public String getNickname() {
		return nickname;
	}
	@Override
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	@Override
	public Gender getGender() {
		return gender;
	}
	@Override
	public void setGender(Gender gender) {
		this.gender = gender;
	}
	// The photo is fetched lazily, so reading its fields may need an open persistence context.
	public MemberPhoto getPhoto() {
		return photo;
	}
	public void setPhoto(MemberPhoto photo) {
		this.photo = photo;
	}
	@Override
	public String getSignature() {
		return signature;
	}
	@Override
	public void setSignature(String signature) {
		this.signature = signature;
	}
	@Override
	public String getTel() {
		return tel;
	}
	@Override
	public void setTel(String tel) {
		this.tel = tel;
	}
	@Override
	public Date getLastLoginTime() {
		return lastLoginTime;
	}
	@Override
	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	@Override
	public String getLastLoginIp() {
		return lastLoginIp;
	}
	@Override
	public void setLastLoginIp(String lastLoginIp) {
		this.lastLoginIp = lastLoginIp;
	}
	// Starts at 0 and changes only through setLoginTimes.
	@Override
	public int getLoginTimes() {
		return loginTimes;
	}
	@Override
	public void setLoginTimes(int loginTimes) {
		this.loginTimes = loginTimes;
	}
	@Override
	public String getInputUser() {
		return inputUser;
	}
	@Override
	public void setInputUser(String inputUser) {
		this.inputUser = inputUser;
	}
	@Override
	public Date getInputTime() {
		return inputTime;
	}
	@Override
	public void setInputTime(Date inputTime) {
		this.inputTime = inputTime;
	}
	// true means enabled, which is the default for new users.
	@Override
	public boolean getStatus() {
		return status;
	}
	@Override
	public void setStatus(boolean status) {
		this.status = status;
	}
	// Starts at 0 and changes only through setErrorTimes; this class applies no limit to it.
	@Override
	public int getErrorTimes() {
		return errorTimes;
	}
	@Override
	public void setErrorTimes(int errorTimes) {
		this.errorTimes = errorTimes;
	}
	@Override
	public String getRegion() {
		return region;
	}
	@Override
	public void setRegion(String region) {
		this.region = region;
	}
	@Override
	public String getDescn() {
		return descn;
	}
	@Override
	public void setDescn(String descn) {
		this.descn = descn;
	}
	@Override
	public int getTopicCount() {
		return topicCount;
	}
	@Override
	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}
	@Override
	public int getArticleCount() {
		return articleCount;
	}
	@Override
	public void setArticleCount(int articleCount) {
		this.articleCount = articleCount;
	}
	@Override
	public String getAutoLoginAuthKey() {
		return autoLoginAuthKey;
	}
	@Override
	public void setAutoLoginAuthKey(String autoLoginAuthKey) {
		this.autoLoginAuthKey = autoLoginAuthKey;
	}
	@Override
	public String getActivationKey() {
		return activationKey;
	}
	@Override
	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}
	// Optimistic-lock counter: JPA increments it on each update and fails a flush when the row's
	// version has moved on.
	@Override
	public Integer getVersion() {
		return version;
	}
	@Override
	public void setVersion(Integer version) {
		this.version = version;
	}
	@Override
	public String getLastSessionId() {
		return lastSessionId;
	}
	@Override
	public void setLastSessionId(String lastSessionId) {
		this.lastSessionId = lastSessionId;
	}
	// The single department joined via DEPT_ID; its roles feed into getRolesForRight.
	public MemberDept getDept() {
		return dept;
	}
	public void setDept(MemberDept dept) {
		this.dept = dept;
	}
	// Owning side of the user-role link in T_PZ_MEMBER_USER_ROLE, loaded eagerly with the user;
	// changes here are what persist, and MemberRole.users only mirrors them.
	public Set<MemberRole> getRoles() {
		return roles;
	}
	
	// Transient cache for getRolesForRight, filled on the first call and reused while it is
	// non-empty.
	@Transient
	private Set<MemberRole> tempRle = new HashSet<MemberRole>();
    /**
     * 获取该用户的角色【主要用于汇总机构和用户的赋权】
     * @return 
     */
	public Set<MemberRole> getRolesForRight() {
		// Once filled, the cached set is returned, so roles or dept changed afterwards on this
		// instance are not reflected; it is rebuilt on each call while it stays empty, as for a
		// user whose direct and department roles are both empty.
		if(tempRle!=null && tempRle.size()>0) {
    		return tempRle;
    	}
		// Direct roles go in first, then department roles; a role in both collapses to one element
		// by MemberRole equality, so roles {A,B} plus department roles {B,C} give {A,B,C}.
		tempRle.addAll(roles);
    	// Only the user's own department contributes, and a null dept or null role set is skipped.
    	if(dept!=null && dept.getRoles()!=null) {
    		tempRle.addAll(dept.getRoles());
    	}
		return tempRle;
	}
    
	
	// Transient cache of the merged ACLs keyed by aclKey, filled by getAclsForRight.
	@Transient
    private Map<String,IAcl> acls = new HashMap<String,IAcl>();
    /**
     * 获得权限（由于获取的是该用户的所有权限，需要将相同的权限编码进行合并，以更高权限为准）
     * @return 
     */
    @Override
    public Map<String, IAcl> getAclsForRight() {
    	// Same fill-once rule as getRolesForRight: a non-empty map is reused, so it reflects the
    	// roles cached at the first call.
    	if(acls!=null && acls.size()>0) {
    		return acls;
    	}
    	String aclKey = null;
    	// Walks every ACL of every role from getRolesForRight, so department roles count the same
    	// as roles assigned directly.
    	for(MemberRole role : getRolesForRight()) {
    		for(MemberAcl acl : role.getAcls()) {
    			aclKey = acl.getAclKey();
    			// When two roles grant the same key, the entry with the larger rightCode value
    			// wins and a tie keeps the one seen first; values 1 then 3 for key k keep the ACL
    			// with 3, and 3 then 1 also keep 3.
    			if(acls.get(aclKey)!=null) {
    				//如果有相同的acl,则比较权限编码，取权限范围大
    				if(acl.getRightCode().value()>acls.get(aclKey).getRightCode().value()) {
    					acls.put(aclKey, acl);
    				}
    			}
    			else {
    				// The first ACL seen for a key is stored as it is; the map holds MemberAcl
    				// objects typed as IAcl.
    				acls.put(acl.getAclKey(), acl);
    			}
    		}
    	}
		return acls;
	}
	
	//分配角色
	/**
	 * @param roles 
	 */
	public void setRoles(Set<MemberRole> roles) {
		// This side owns the mapping, so replacing the set replaces the join-table rows on flush;
		// the cached tempRle and acls keep their old contents.
		this.roles = roles;
	}
	
	/**
	 * 添加角色
	 * @param role
	 */
	public void addRole(MemberRole role) {
		// Recreates a null set so that adding works after setRoles(null); role.getUsers() is not
		// touched, so the role's in-memory user set stays unchanged.
		if(roles==null) {
			roles = new HashSet<MemberRole>();
		}
		if(!roles.contains(role)) {
			roles.add(role);
		}		
	}
	
	/**
	 * 去除角色
	 * @param role
	 */
	public void removeRole(MemberRole role) {
		roles.remove(role);
	}
	
	/**
	 * 添加资源
	 * @param resource
	 */
	public void addResource(MemberResource resource) {
		// Owning side of T_PZ_MEMBER_USER_RESOURCE; a null set is replaced before adding.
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
	public Set<MemberResource> getResources() {
		return resources;
	}
	public void setResources(Set<MemberResource> resources) {
		this.resources = resources;
	}
	
	public Member getMember() {
		return member;
	}
	public void setMember(Member member) {
		this.member = member;
	}
	// Joins the name property of each direct role with ", " through Collections3; department roles
	// are left out, unlike in getRolesForRight.
	public String getRoleNames() throws Exception {
		return com.obnotix.utils.Collections3.extractToString(roles, "name", ", ");
	}
	
	// Ids of the direct roles only, without the department's roles.
	public List<String> getRoleIds() throws Exception {
		return com.obnotix.utils.Collections3.extractToList(roles, "id");
	}
}
