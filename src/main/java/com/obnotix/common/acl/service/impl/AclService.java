/*
 * Keeps the stored ACL classes and methods in step with a scanned list and answers lookups by
 * level. init passes each scanned class to initOne, which merges it into the row with the same
 * fullname or saves it as new, then removes stored methods and classes the scan no longer
 * contains. Before such rows are deleted, the Acl grant rows that point at their method ids are
 * deleted. getListByLevel supplies the white, session and black maps. The four-map save writes
 * per-method edits and copies single onto existing Acl and MemberAcl grants.
 */
package com.obnotix.common.acl.service.impl;

import com.obnotix.common.acl.dao.IAclDao;
import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.common.acl.service.IAclService;
import com.obnotix.common.acl.service.IAclServiceLocal;
import com.obnotix.common.member.entity.MemberAcl;
import com.obnotix.core.commons.EntityHelper;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.impl.GeneralServiceImpl;
import com.obnotix.rbac.domain.Acl;
import com.obnotix.utils.Collections3;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.Stateless;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * RBAC-方法信息 服务层.
 */
@Service
@Transactional
@Stateless
public class AclService extends GeneralServiceImpl<AclClass, IAclDao> implements IAclService, IAclServiceLocal {

    /**
     * Acl grants that point at the class's methods are deleted first, because deleting the class
     * cascades to those methods. Ids are joined with ',' inside quotes, so ids 1 and 2 give
     * IN('1','2').
     */
    @Override
    public void deleteById(final Object primaryKey) {
        AclClass aclClass = super.findById(primaryKey);
        if (aclClass != null) {
            String aclMethodIds = Collections3.extractToString(aclClass.getAclMethods(), "id", "','");
            StringBuffer delsql = new StringBuffer("DELETE " + Acl.class.getSimpleName() + " WHERE aclMethodid IN(");
            delsql.append("'").append(aclMethodIds).append("'");
            delsql.append(")");
            super.getDefaultDAO().executeUpdate(delsql.toString());
        }
        super.getDefaultDAO().delete(aclClass);
    }

    @Override
    public void initOne(final AclClass new_aclClass) throws BaseException {
        Assert.notNull(new_aclClass);
        // An existing row is found by its unique fullname; if there is none, the else branch
        // inserts the scanned class.
        AclClass old_aclClass = super.findUniqueByProperty("fullname", new_aclClass.getFullname());
        if (old_aclClass != null) {
            // The URL always follows the scan, but the subsystem is filled only when the stored
            // one is blank, so a subsystem that was edited is kept.
            old_aclClass.setUrl(new_aclClass.getUrl());
            if (StringUtils.isBlank(old_aclClass.getSubsystem())) {
                old_aclClass.setSubsystem(new_aclClass.getSubsystem());
            }
            // A non-blank stored name is kept when the scanned name is "no description", the
            // default description of AclAction; any other scanned name replaces it.
            if (StringUtils.isBlank(old_aclClass.getName()) || !new_aclClass.getName().equals("no description")) {
                old_aclClass.setName(new_aclClass.getName());
            }

            // Scanned methods are matched to stored ones by name, ignoring case. A match gets the
            // new URL and follows the same rule for its description, while its stored level and
            // single stay as they were.
            for (AclMethod new_aclmethod : new_aclClass.getAclMethods()) {
                AclMethod old_aclMethod = old_aclClass.getAclClassByMethodName(new_aclmethod.getName());
                if (old_aclMethod != null) {
                    if (StringUtils.isBlank(old_aclMethod.getDescription())
                            || !"no description".equals(new_aclmethod.getDescription())) {
                        old_aclMethod.setDescription(new_aclmethod.getDescription());
                    }
                    old_aclMethod.setUrl(new_aclmethod.getUrl());
                } else {
                    // A scanned method with no match is attached through addMethod so the cascade
                    // saves it with the class.
                    old_aclClass.addMethod(new_aclmethod);
                }
            }
            // The merged class is saved before pruning. The query below then selects this class's
            // stored methods whose names are absent from the scan.
            this.save(old_aclClass);
            // 删除已不存在的权限控制方法
            String methodNames = Collections3.extractToString(new_aclClass.getAclMethods(), "name", "','");
            StringBuffer selectdelsql = new StringBuffer("SELECT a FROM " + AclMethod.class.getSimpleName()
                    + " a WHERE aclClass.id=?1 AND name NOT IN(");
            selectdelsql.append("'").append(methodNames).append("'");
            selectdelsql.append(")");
            List<AclMethod> del_aclMethods = super.getDefaultDAO().query(selectdelsql.toString(), old_aclClass.getId());
            if (del_aclMethods != null && del_aclMethods.size() > 0) {
                // Grants on the stale methods are deleted before the methods, and both deletes use
                // the same id list.
                String aclMethodIds = Collections3.extractToString(del_aclMethods, "id", "','");
                selectdelsql = new StringBuffer("DELETE " + Acl.class.getSimpleName() + " WHERE aclMethodid IN(");
                selectdelsql.append("'").append(aclMethodIds).append("'");
                selectdelsql.append(")");
                super.getDefaultDAO().executeUpdate(selectdelsql.toString());

                selectdelsql = new StringBuffer("DELETE " + AclMethod.class.getSimpleName() + " WHERE id IN(");
                selectdelsql.append("'").append(aclMethodIds).append("'");
                selectdelsql.append(")");
                super.getDefaultDAO().executeUpdate(selectdelsql.toString());
            }
        } else {
            // A new class is saved with its methods through the cascade.
            this.save(new_aclClass);
        }
    }

    @Override
    public boolean init(final List<AclClass> aclClasses) throws BaseException {
        try {
            Assert.notNull(aclClasses);
            // Classes are merged in list order. An exception from this loop or from the pruning is
            // caught below and turned into false.
            for (AclClass new_aclClass : aclClasses) {
                this.initOne(new_aclClass);
            }
            // 删除不存在的权限控制类
            String fullnames = Collections3.extractToString(aclClasses, "fullname", "','");
            StringBuffer delsql = new StringBuffer(
                    "SELECT e FROM " + AclClass.class.getSimpleName() + " e WHERE fullname NOT IN(");
            delsql.append("'").append(fullnames).append("'");
            delsql.append(")");
            List<AclClass> del_aclClasses = super.getDefaultDAO().query(delsql.toString());
            if (del_aclClasses != null && del_aclClasses.size() > 0) {
                for (AclClass del_aclClass : del_aclClasses) {
                    String aclMethodIds = Collections3.extractToString(del_aclClass.getAclMethods(), "id", "','");
                    delsql = new StringBuffer("DELETE " + Acl.class.getSimpleName() + " WHERE aclMethodid IN(");
                    delsql.append("'").append(aclMethodIds).append("'");
                    delsql.append(")");
                    super.getDefaultDAO().executeUpdate(delsql.toString());
                    this.getDefaultDAO().delete(del_aclClass);
                }
                return true;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public List<AclMethod> getAllAclMethods() throws BaseException {
        return this.getDefaultDAO().findAll(AclMethod.class);
    }

    @Override
    public AclMethod getAclMethodByid(final String id) throws BaseException {
        return this.getDefaultDAO().findById(AclMethod.class, id);
    }

    @Override
    public List<AclClass> findAll() {
        List<AclClass> aclClasses = this.getDefaultDAO()
                .query("SELECT a FROM " + AclClass.class.getSimpleName() + " a ORDER BY a.id DESC");
        // Calling size() on each method set makes JPA load the lazy collection while the
        // transaction is open, so callers can read the methods afterwards.
        for (AclClass acl : aclClasses) {
            if (acl.getAclMethods() != null) {
                acl.getAclMethods().size();
            }
        }
        return aclClasses;
    }

    @Override
    public AclClass findById(final Object primaryKey) {
        AclClass aclClass = super.findById(primaryKey);
        if (aclClass != null) {
            // Loads the method set for the same reason as findAll.
            aclClass.getAclMethods().size();
        }
        return aclClass;
    }

    @Override
    public Map<String, String> getWhiteList() {
        return this.getListByLevel(EAclLevel.WHITE);
    }

    @Override
    public Map<String, String> getSessionList() {
        return this.getListByLevel(EAclLevel.SESSION);
    }

    @Override
    public Map<String, String> getBlackList() {
        return this.getListByLevel(EAclLevel.BLACK);
    }

    /**
     * Returns a map in which each key and its value are both classname.name, for example a.B.list,
     * for every method at the given level. A level with no methods gives an empty map.
     */
    public Map<String, String> getListByLevel(EAclLevel level) {
        Assert.notNull(level, "level not null");
        Map<String, String> returnList = new ConcurrentHashMap<String, String>();
        StringBuffer jpql = new StringBuffer();
        jpql.append("SELECT e.classname||'.'||e.name FROM ").append(EntityHelper.getEntityName(AclMethod.class))
                .append(" e WHERE e.level=?1");
        List<String> keys = this.getDefaultDAO().query(jpql.toString(), level);
        for (String key : keys) {
            returnList.put(key, key);
        }
        return returnList;
    }

    /**
     * Saves the class, then updates each method whose id is a key of aclMethodLevels. The single
     * and description maps are read with the same id, so an id missing from them writes null.
     */
    @Override
    public void save(final AclClass aclClass, final Map<String, EAclLevel> aclMethodLevels,
            final Map<String, Boolean> aclMethodSingles, final Map<String, String> aclMethodDescriptions) {
        this.save(aclClass);
        StringBuffer updateAclMethod = new StringBuffer();
        updateAclMethod.append("UPDATE ").append(EntityHelper.getEntityName(AclMethod.class)).append(" e ")
                .append("SET e.level=?1,e.single=?2,e.description=?3 WHERE e.id=?4");
        // Existing grants in Acl and MemberAcl keep their own single flag, so both are set for the
        // same method id to match the method's new value.
        String update_acl = "UPDATE " + Acl.class.getSimpleName() + " SET single=?1 WHERE aclMethodid=?2";
        String update_memberAcl = "UPDATE " + MemberAcl.class.getSimpleName() + " SET single=?1 WHERE aclMethodid=?2";
        for (String key : aclMethodLevels.keySet()) {
            this.getDefaultDAO().executeUpdate(updateAclMethod.toString(),
                    new Object[]{aclMethodLevels.get(key), aclMethodSingles.get(key), aclMethodDescriptions.get(key),
                            key});
            // 更新已经赋权的权限
            this.getDefaultDAO().executeUpdate(update_acl, new Object[]{aclMethodSingles.get(key), key});
            this.getDefaultDAO().executeUpdate(update_memberAcl, new Object[]{aclMethodSingles.get(key), key});
        }
    }
}
