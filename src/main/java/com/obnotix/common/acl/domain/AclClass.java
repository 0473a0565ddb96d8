/*
 * Stores one access-controlled class, identified by its unique fullname, together with a URL, an
 * optional subsystem and module name, and the set of its AclMethod rows. addMethod and
 * removeMethod set or clear each method's back-reference as they change the set, and the cascade
 * on that set means saving or deleting the class carries through to its methods. Lookups by method
 * name ignore case, and isShow checks the methods' levels.
 */
package com.obnotix.common.acl.domain;

import com.obnotix.core.entity.StringIdEntity;
import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;
import com.obnotix.core.enums.EAclLevel;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * RBAC-类信息.
 */
@Entity
@Table(name = "T_PZ_RBAC_ACL_CLASS")
@AnnoEntity(caption = "权限控制类信息")
public class AclClass extends StringIdEntity {

    @AnnoField(caption = "子系统名称")
    @Column(length = 255)
    @Size(max = 255)
    private String subsystem;

    @AnnoField(caption = "模块名称")
    @Column(length = 255)
    @Size(max = 255)
    private String name;

    /**
     * Unique and required; the service finds an existing row by this value and deletes classes
     * whose fullname is missing from a new scan.
     */
    @AnnoField(caption = "类完整名称")
    @Column(nullable = false, length = 512, unique = true)
    @Size(min = 1, max = 512)
    private String fullname;

    @AnnoField(caption = "RequestMapping 设置的URL")
    @Column(nullable = false, length = 512)
    @Size(max = 512)
    private String url;

    /**
     * Owned by AclMethod.aclClass, and CascadeType.ALL applies save and delete to the methods. It
     * starts empty, so the loops below can run without a null check.
     */
    @AnnoField(caption = "包含的方法信息")
    @OneToMany(mappedBy = "aclClass", cascade = CascadeType.ALL)
    private Set<AclMethod> aclMethods = new HashSet<AclMethod>();

    public AclClass() {

    }

    public AclClass(final String name, final String fullname) {
        this.name = name;
        this.fullname = fullname;
    }

    public AclClass(final String name, final String fullname, final String url) {
        this(name, fullname);
        this.url = url;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(final String subsystem) {
        this.subsystem = subsystem;
    }

    /**
     * 获取模块名称.
     * @return 获取模块名称
     */
    public String getName() {
        // A null name comes back as an empty string, so a caller comparing names gets no null from
        // here.
        return name == null ? "" : name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * 获取类的完整路径名称.
     * @return 获取类的完整路径名称
     */
    public String getFullname() {
        return fullname;
    }

    public void setFullname(final String fullname) {
        this.fullname = fullname;
    }

    public Set<AclMethod> getAclMethods() {
        return aclMethods;
    }

    public void setAclMethods(final Set<AclMethod> aclMethods) {
        this.aclMethods = aclMethods;
    }

    /**
     * 向类添加方法信息实体.
     * @param method
     *            方法信息实体
     */
    public void addMethod(final AclMethod method) {
        if (!aclMethods.contains(method)) {
            // The back-reference is set before adding because aclClass is the owning side; without
            // it the method would not be linked when saved. A method already in the set is left as
            // it is.
            method.setAclClass(this);
            aclMethods.add(method);
        }
    }

    /**
     * 删除类的方法信息.
     * @param method
     *            方法信息实体
     */
    public void removeMethod(final AclMethod method) {
        if (aclMethods.contains(method)) {
            // Clearing the required ManyToOne leaves the removed method unattached until it is
            // given another class.
            method.setAclClass(null);
            aclMethods.remove(method);
        }
    }

    /**
     * 获取方法信息实体.
     * @param methodName
     *            方法名
     * @return 方法信息实体
     */
    public AclMethod getAclClassByMethodName(final String methodName) {
        if (aclMethods == null) {
            return null;
        }
        for (final AclMethod am : aclMethods) {
            // Matching ignores case, so a lookup for "List" finds a method stored as "list".
            if (am.getName().equalsIgnoreCase(methodName)) {
                return am;
            }
        }
        return null;
    }

    /**
     * 是否显示数据权限 SESSION以上的管理权限.
     * @return 是否显示数据权限 SESSION以上的管理权限
     */
    public boolean isShow() {
        for (final AclMethod aclMethod : this.aclMethods) {
            // Compares numeric level values, so one method above SESSION is enough for true; an
            // empty set gives false.
            if (aclMethod.getLevel().value() > EAclLevel.SESSION.value()) {
                return true;
            }
        }
        return false;
    }
}
