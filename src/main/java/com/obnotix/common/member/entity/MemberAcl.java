/*
 * JPA entity for one access rule in T_PZ_MEMBER_ACL: the right code a MemberRole holds on a pair
 * of class name and method name. It implements IAcl and builds a lookup key from the class and
 * method through getAclKey. Equality uses the superclass state plus class, method and role, so two
 * rules for the same target and role are equal even when their right codes differ.
 */
package com.obnotix.common.member.entity;

import com.obnotix.core.entity.BusinessStringIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;
import com.obnotix.core.enums.ERightCode;
import com.obnotix.rbac.domain.IAcl;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name = "T_PZ_MEMBER_ACL", uniqueConstraints = { @UniqueConstraint(columnNames = { "role_id", "aclClass", "aclMethod" }) })
public class MemberAcl extends BusinessStringIdEntity implements IAcl {
    @ManyToOne(optional = false)
    @AnnoField(caption = "角色ID")
    private MemberRole role;

    @AnnoField(caption = "访问点ID")
    @Column(nullable = false)
    private String aclMethodid;

    @AnnoField(caption = "访问控制类完成名称")
    @Column(nullable = false)
    private String aclClass;

    @AnnoField(caption = "访问控制方法名称")
    @Column(nullable = false)
    private String aclMethod;

    @AnnoField(caption = "是否是单一控制")
    @Column(nullable = false)
    private boolean single = false;

    // Stored by ordinal, so reordering the ERightCode constants changes the meaning of existing
    // rows; new instances start as NO_PERMISSION.
    @Column(length = 1)
    @Enumerated(EnumType.ORDINAL)
    @AnnoField(caption = "访问授权码")
    private ERightCode rightCode = ERightCode.NO_PERMISSION;
    
    public MemberAcl() {
    }
    
    // Assigns every field without checks; a null role, aclMethodid, aclClass or aclMethod is
    // rejected only when the row is written, because those columns are non-null.
    public MemberAcl(MemberRole role, String aclMethodid, String aclClass, String aclMethod, boolean single, ERightCode rightCode) {
        this();
        this.role = role;
        this.aclMethodid = aclMethodid;
        this.aclClass = aclClass;
        this.aclMethod = aclMethod;
        this.single = single;
        this.rightCode = rightCode;
    }
    
    public MemberRole getRole() {
        return role;
    }

    public void setRole(MemberRole role) {
        this.role = role;
    }

    public String getAclClass() {
        return aclClass;
    }

    public void setAclClass(String aclClass) {
        this.aclClass = aclClass;
    }

    public String getAclMethod() {
        return aclMethod;
    }

    public void setAclMethod(String aclMethod) {
        this.aclMethod = aclMethod;
    }

    public boolean isSingle() {
        return single;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public ERightCode getRightCode() {
        return rightCode;
    }

    public void setRightCode(ERightCode rightCode) {
        this.rightCode = rightCode;
    }

    /**
    * 获得权限表达式的key
    *
    * @return String
     */
    public String getAclKey() {
        // Joins class then method with no separator: aclClass "com.x.Svc" and aclMethod "save"
        // give "com.x.Svcsave". A null part appears as the text null.
        return new StringBuilder(String.valueOf(aclClass)).append(aclMethod).toString();
    }

    /**
     * @return the aclMethodid
     */
    public String getAclMethodid() {
        return aclMethodid;
    }
    
    @Override
	public int hashCode() {
		final int prime = 31;
		// Hashes the same three fields that equals compares, on top of super.hashCode. Changing
		// aclMethodid, single or rightCode leaves the hash unchanged, but changing class, method
		// or role while the object is in a HashSet makes it unreachable there.
		int result = super.hashCode();
		result = prime * result
				+ ((aclClass == null) ? 0 : aclClass.hashCode());
		result = prime * result
				+ ((aclMethod == null) ? 0 : aclMethod.hashCode());
		result = prime * result + ((role == null) ? 0 : role.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		MemberAcl other = (MemberAcl) obj;
		if (aclClass == null) {
			if (other.aclClass != null)
				return false;
		} else if (!aclClass.equals(other.aclClass))
			return false;
		if (aclMethod == null) {
			if (other.aclMethod != null)
				return false;
		} else if (!aclMethod.equals(other.aclMethod))
			return false;
		if (role == null) {
			if (other.role != null)
				return false;
		} else if (!role.equals(other.role))
			return false;
		return true;
	}
    
}
