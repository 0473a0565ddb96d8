/*
 * Persists a user as a JPA subclass of UserEntity with discriminator value "1", adding a MISD
 * password, an eagerly loaded role set, an optional department and a set of directly granted
 * resources. Rights are derived in two steps: getRolesForRight merges the user's own roles with
 * the department's roles into a transient set, then getAclsForRight folds the Acls of those roles
 * into a map keyed by Acl key. Each result is cached on the instance once it is non-empty, so
 * later role or department changes on the same instance do not show in it.
 */
package com.obnotix.rbac.domain;

import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;
import com.obnotix.utils.Collections3;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Transient;
import javax.validation.constraints.Size;

@Entity
@DiscriminatorValue("1")
@NamedQueries({
    // JPQL lookup by the userName property, bound through the :userName parameter.
    @NamedQuery(name = "User.findByLogin", query = "SELECT t FROM User t WHERE t.userName = :userName")
})
@AnnoEntity(caption = "用户", isWriteLog = true)
public class User extends UserEntity {

    // Validation limit and column length are both 32, so a value that passes @Size also fits the
    // column.
    @AnnoField(caption = "MISD密码")
    @Size(max = 32)
    @Column(name = "misdpassword", length = 32)
    private String misdpassword;

	    // Eager fetch loads the roles together with the user, so getRolesForRight can run after
	    // the persistence context is gone; the REFRESH-only cascade means saving or deleting a
	    // user does not save or delete roles.
	    @ManyToMany(cascade = {CascadeType.REFRESH}, fetch = FetchType.EAGER)
    @JoinTable(name = "T_PZ_RBAC_USER_ROLE",
            joinColumns = {
                 @JoinColumn(name = "USER_ID")},
            inverseJoinColumns = {
         @JoinColumn(name = "ROLE_ID")}
    )
    private Set<Role> roles = new HashSet();

    // Optional, so dept may be null; getRolesForRight checks for that before reading department
    // roles.
    @ManyToOne(cascade = {CascadeType.REFRESH}, optional = true)
    @JoinColumn(name = "DEPT_ID")
    private Dept dept;

// No fetch type is given, so the JPA default for many-to-many (lazy) applies.
@ManyToMany(cascade = {CascadeType.REFRESH})
    @JoinTable(name = "T_PZ_RBAC_USER_RESOURCE",
            joinColumns = {
                 @JoinColumn(name = "USER_ID")},
            inverseJoinColumns = {
         @JoinColumn(name = "RESOURCE_ID")}
    )
    private Set<Resource> resources = new HashSet();
    public Dept getDept() {
        return dept;
    }

    public void setDept(Dept dept) {
        this.dept = dept;
    }

	public String getMisdpassword() {
		return misdpassword;
	}

	public void setMisdpassword(String misdpassword) {
		this.misdpassword = misdpassword;
	}

    public Set<Role> getRoles() {
        return roles;
    }
    // Transient cache of the merged role set; it is not stored in the database.
    @Transient private Set<Role> temp = new HashSet();

    // Returns the cache as soon as it holds anything. Example: own roles {A}, department roles {A,
    // B} gives {A, B}, with duplicates dropped by the set. If both sources are empty, the merge
    // reruns on every call. The roles field must be non-null here, because addAll rejects a null
    // collection.
    public Set<Role> getRolesForRight() {
        if (temp != null && temp.size() > 0)
            return temp;
        temp.addAll(this.getRoles());
        if (this.getDept() != null && this.getDept().getRoles() != null) {
            temp.addAll(this.getDept().getRoles());
        }
        return temp;
    }
    // Transient cache from Acl key to the Acl with the highest right code seen for that key.
    @Transient private Map<String, IAcl> acls = new HashMap();

    @Override
    public Map<String, IAcl> getAclsForRight() {
        if (acls != null && acls.size() > 0)
            return acls;
        // Example: role R1 has an Acl for key "k" with right value 1, and R2 has one for "k" with
        // value 3, so the map ends with R2's Acl. On equal values the first one seen stays, and
        // HashSet iteration order decides which that is.
        Set<Role> rolesForRight = getRolesForRight();
        String aclKey = null;
        for (Role role : rolesForRight) {
            for (Acl acl : role.getAcls()) {
                aclKey = acl.getAclKey();
                if (acls.get(aclKey) != null) {
                    // A higher value replaces the entry with that role's Acl; no role's own Acl
                    // is changed.
                    if (acl.getRightCode().value() > acls.get(aclKey).getRightCode().value()) {
                        acls.put(aclKey, acl);
                    }
                } else {
                    acls.put(acl.getAclKey(), acl);
                }
            }
        }
        return acls;
    }

    public void setRoles(Set<Role> roles) {
        this.roles = roles;
    }

    // Creates the set lazily when it was set to null. The rights caches are not cleared, so roles
    // added after a rights call are left out of those results.
    public void addRole(Role role) {
        if (this.roles == null) {
            this.roles = new HashSet();
        }
        if (!this.roles.contains(role)) {
            this.roles.add(role);
        }
    }

    // Requires a non-null role set, unlike addRole.
    public void removeRole(Role role) {
        this.roles.remove(role);
    }

    // Same lazy creation as addRole, applied to directly granted resources.
    public void addResource(Resource resource) {
        if (this.resources == null) {
            this.resources = new HashSet();
        }
        if (!this.resources.contains(resource)) {
            this.resources.add(resource);
        }
    }

    public void removeResource(Resource resource) {
        this.resources.remove(resource);
    }

    public Set<Resource> getResources() {
        return resources;
    }

    public void setResources(Set<Resource> resources) {
        this.resources = resources;
    }

    // Delegates to Collections3 with property "name" and separator ", "; any exception it throws
    // propagates to the caller.
    public String getRoleNames() throws Exception {
        return Collections3.extractToString(roles, "name", ", ");
    }

    public List<String> getRoleIds() throws Exception {
        return Collections3.extractToList(roles, "id");
    }

    
}
