/*
 * Persistent access-control entry that binds one Role to one protected method. The method is named
 * by class, method name and a short method id, and the entry carries a right code and a
 * single-control flag. Role owns the collection and sets the back-reference when adding an entry,
 * and Role.getAclsRight and getAclsRightCode index entries by getAclMethodid. Equality adds role,
 * class and method to the base entity check, the same triple that the table's unique constraint
 * keeps unique.
 */
package com.obnotix.rbac.domain;

import com.obnotix.core.entity.StringIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;
import com.obnotix.core.enums.ERightCode;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name = "T_PZ_RBAC_ACL", uniqueConstraints = { @UniqueConstraint(columnNames = { "role_id", "aclClass",
        "aclMethod" }) })
/**
 * 访问控制列表 <需要权限控制的访问点 > ｜　<可访问的角色　>
 * 
 */
public class Acl extends StringIdEntity implements IAcl {

	// Owning side of Role.acls; declared non-optional, so every stored Acl needs a role.
	@AnnoField(caption = "角色ID")
    @ManyToOne(optional = false)
    private Role role;
	
	// Key under which Role indexes its ACL lookup maps; 1 to 32 characters, not null, and with no
	// setter, so it is set through the full constructor.
	@Column(nullable = false, length=32)
	@AnnoField(caption = "访问点ID")
	@Size(min = 1, max = 32)
	private String aclMethodid;
	
	
    @Column(nullable = false, length=255)
    @AnnoField(caption = "访问控制类完成名称")
	@Size(min = 1, max = 255)
    private String aclClass;

    @Column(nullable = false, length=255)
    @AnnoField(caption = "访问控制方法名称")
	@Size(min = 1, max = 255)
    private String aclMethod;

    @Column(nullable = false)
    @AnnoField(caption = "是否是单一控制")
    private boolean single = false;

    // Stored by ordinal in a one-character column, so reordering ERightCode constants changes the
    // meaning of existing rows.
    @Enumerated(EnumType.ORDINAL)
    @Column(length = 1)
    @AnnoField(caption = "访问授权码")
    @NotNull
    private ERightCode rightCode = ERightCode.NO_PERMISSION;

    public Acl() {
    }

	// Passing a null rightCode replaces the NO_PERMISSION default and then fails @NotNull
	// validation.
	public Acl(Role role, String aclMethodid, String aclClass, String aclMethod, boolean single, ERightCode rightCode) {
        this();
        this.role = role;
        this.aclMethodid = aclMethodid;
        this.aclClass = aclClass;
        this.aclMethod = aclMethod;
        this.single = single;
        this.rightCode = rightCode;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    @Override
	public String getAclClass() {
        return aclClass;
    }

    @Override
	public void setAclClass(String aclClass) {
        this.aclClass = aclClass;
    }

    @Override
	public String getAclMethod() {
        return aclMethod;
    }

    @Override
	public void setAclMethod(String aclMethod) {
        this.aclMethod = aclMethod;
    }

    @Override
	public boolean isSingle() {
        return single;
    }

    @Override
	public void setSingle(boolean single) {
        this.single = single;
    }

    @Override
	public ERightCode getRightCode() {
        return rightCode;
    }

    @Override
	public void setRightCode(ERightCode rightCode) {
        this.rightCode = rightCode;
    }

	@Override
	public String getAclKey() {
		// Concatenates with no separator: aclClass "com.x.UserAction" and aclMethod "save" give
		// "com.x.UserActionsave"; a null part appears as the text "null".
		return new StringBuilder().append(aclClass).append(aclMethod).toString();
	}

	@Override
	public String getAclMethodid() {
		return aclMethodid;
	}

	@Override
	public int hashCode() {
		// Mixes the base hash with class, method and role, the fields equals compares, and a null
		// field adds 0; aclMethodid, single and rightCode are left out, so changing them keeps an
		// Acl's place in a HashSet.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((aclClass == null) ? 0 : aclClass.hashCode());
		result = prime * result + ((aclMethod == null) ? 0 : aclMethod.hashCode());
		result = prime * result + ((role == null) ? 0 : role.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// A false from the base entity check ends the comparison before any field is examined.
		if (!super.equals(obj)) {
			return false;
		}
		// Requires an exact class match, so a subclass instance never equals a plain Acl.
		if (getClass() != obj.getClass()) {
			return false;
		}
		Acl other = (Acl) obj;
		if (aclClass == null) {
			if (other.aclClass != null) {
				return false;
			}
		} else if (!aclClass.equals(other.aclClass)) {
			return false;
		}
		if (aclMethod == null) {
			if (other.aclMethod != null) {
				return false;
			}
		} else if (!aclMethod.equals(other.aclMethod)) {
			return false;
		}
		if (role == null) {
			if (other.role != null) {
				return false;
			}
		} else if (!role.equals(other.role)) {
			return false;
		}
		return true;
	}	
	
}
