/*
 * Stores one access-controlled method of an AclClass: its class name, method name, URL,
 * description, whether it needs a separate grant, and an interception level. The pair classname
 * and name is unique in the table, and getAclKey joins the two into a single key. With the
 * no-argument constructor, single is true and level is RESTRICTE until changed; levelmc is never
 * stored.
 */
package com.obnotix.common.acl.domain;

import com.obnotix.core.entity.StringIdEntity;
import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;
import com.obnotix.core.enums.EAclLevel;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.Size;

/**
 * RBAC-方法信息.
 */
@Entity
@AnnoEntity(caption = "权限方法信息")
@Table(name = "T_PZ_RBAC_ACL_Method", uniqueConstraints = {@UniqueConstraint(columnNames = {"classname", "name"})})
public class AclMethod extends StringIdEntity {

    // Owning side of AclClass.aclMethods and required, so before saving, a method must be linked
    // through AclClass.addMethod or setAclClass.
    @AnnoField(caption = "所属的权限控制类")
    @ManyToOne(optional = false)
    private AclClass aclClass;

    // Repeats the owning class's full name so the unique constraint on classname and name can work
    // within this table.
    @AnnoField(caption = "类完整名称")
    @Column(nullable = false, length = 512)
    @Size(min = 1, max = 512)
    private String classname;

    @AnnoField(caption = "方法名称")
    @Column(nullable = false, length = 255)
    @Size(min = 1, max = 255)
    private String name;

    @AnnoField(caption = "RequestMapping 设置的URL")
    @Column(nullable = false, length = 512)
    @Size(min = 1, max = 512)
    private String url;

    @AnnoField(caption = "描述")
    @Column(length = 255)
    @Size(max = 255)
    private String description;

    @AnnoField(caption = "是否是单一控制")
    private boolean single = true;

    // Stored as the enum ordinal in the one-character column c_level, so reordering or inserting
    // EAclLevel constants changes what stored rows mean.
    @Enumerated(EnumType.ORDINAL)
    @AnnoField(caption = "拦截级别", dictname = "ZDY_INTERCEPT_LEVEL")
    @Column(name = "c_level", length = 1)
    private EAclLevel level = EAclLevel.RESTRICTE;

    // Not persisted; it holds a level display name set only through setLevelmc.
    @Transient
    private String levelmc;

    public AclMethod() {

    }

    public AclMethod(final String classname, final String name, final String url, final boolean single) {
        this.classname = classname;
        this.name = name;
        this.url = url;
        this.single = single;
    }

    // Same as the four-argument constructor plus a description. Neither constructor sets aclClass,
    // so the method still has to be added to a class.
    public AclMethod(final String classname, final String name, final String url, final boolean single,
            final String description) {
        this.classname = classname;
        this.name = name;
        this.url = url;
        this.single = single;
        this.description = description;
    }

    /**
     * 权限方法名.
     * @return 权限方法名
     */
    public String getName() {
        return name;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public AclClass getAclClass() {
        return aclClass;
    }

    public void setAclClass(final AclClass aclClass) {
        this.aclClass = aclClass;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(final String classname) {
        this.classname = classname;
    }

    public boolean getSingle() {
        return single;
    }

    public void setSingle(final boolean single) {
        this.single = single;
    }

    public EAclLevel getLevel() {
        return level;
    }

    public void setLevel(final EAclLevel level) {
        this.level = level;
    }

    public String getLevelmc() {
        return levelmc;
    }

    public void setLevelmc(final String levelmc) {
        this.levelmc = levelmc;
    }

    // Joins the two without a separator, so classname a.B and name list give a.Blist. The
    // service's level maps instead use classname, a dot, then the name, so the two key forms
    // differ.
    public String getAclKey() {
        return classname + name;
    }
}
