/*
 * Saves and queries organisation departments held as tree nodes through the inherited generic tree
 * service, and keeps their user and role links in step. The many saveDept overloads all end in one
 * of two paths: a private array-based path that clears the links and rebuilds them from the given
 * ids, and a Collection-based path that saves the node first and then compares stored links with
 * the given ids, adding and removing only the differences. Delete methods either refuse
 * departments that still have users or, for a whole member, drop role links and mark departments
 * as deleted. Role queries return the roles granted or not granted to one department.
 */
package com.obnotix.common.member.service.impl;

import com.obnotix.common.member.dao.IMemberDeptDao;
import com.obnotix.common.member.entity.AdminUser;
import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.common.member.service.IMemberDeptService;
import com.obnotix.common.member.service.IMemberDeptServiceLocal;
import com.obnotix.core.commons.EntityHelper;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.service.impl.GeneralTreeServiceImpl;
import com.obnotix.utils.Assert;
import com.obnotix.utils.Collections3;
import com.obnotix.utils.ObjectUtils;

import java.util.Collection;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>offiice_MemberDeptService</p>
 *
 */
@Service
@Transactional
@Stateless
public class MemberDeptService extends GeneralTreeServiceImpl<MemberDept, IMemberDeptDao> implements IMemberDeptService,
        IMemberDeptServiceLocal {
    /**
     * <pre>
     *  @description:保存部门对象
     *  </pre>
     *
     * @param isUserIds 是否需要保存用户信息
     * @param parentId  父机构ID
     * @param dept      部门对象
     * @param userIds   部门用户id
     * @param roleIds   部门角色id
     * @return
     */
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    private MemberDept saveDept(boolean isUserIds, String parentId, MemberDept dept, String[] userIds,
                                String... roleIds)
            throws BaseException {
        Assert.notNull(dept);
        List<AdminUser> users = null;
        if (isUserIds) {
            // Users are read from the stored department rather than the passed object, and each
            // loses its department link before the passed collection is emptied, so the new user
            // set comes only from userIds.
            if (dept.getId() != null && dept.getUsers() != null && dept.getUsers().size() > 0) {
                for (MemberUser user : super.getDefaultDAO().findById(MemberDept.class, dept.getId()).getUsers()) {
                    user.setDept(null);
                }
                dept.getUsers().clear();
            }
            // With isUserIds true, a null or empty userIds leaves the department with no users.
            if (!ObjectUtils.isEmpty(userIds)) {
                users = super.getDefaultDAO().findByIds(AdminUser.class, userIds);
                if (users != null && users.size() > 0) {
                    for (AdminUser user : users) {
                        dept.addUser(user);
                        // Both sides are set so the department's user list and each user's
                        // department agree within this transaction.
                        user.setDept(dept);
                    }
                }
            }
        }
        // Roles are always replaced, never merged: the set is cleared even when roleIds is empty,
        // so passing no role ids removes every role.
        if (dept.getRoles() != null) {
            dept.getRoles().clear();
        }
        if (!ObjectUtils.isEmpty(roleIds)) {
            List<MemberRole> roles = super.getDefaultDAO().findByIds(MemberRole.class, roleIds);
            if (roles != null && roles.size() > 0) {
                for (MemberRole role : roles) {
                    dept.addRole(role);
                }
            }
        }
        // 调用父类的保存树节点方法
        super.saveNode(parentId, dept);
        // Runs after saveNode so the parent resolved from parentId is used; a root department
        // keeps whatever member it already had.
        if (dept.getParent() != null) {
            dept.setMember(dept.getParent().getMember());
        }
        return dept;

    }

    /**
     * <pre>
     *  @description:保存部门对象，含树节点处理和部门-人员，部门角色管理
     *  </pre>
     *
     * @param parentId 父节点ID
     * @param dept     部门对象
     * @param userIds  用户id数组
     * @param roleIds  角色id数组
     * @return
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public MemberDept saveDept(String parentId, MemberDept dept, Collection<String> userIds,
                               Collection<String> roleIds)
            throws BaseException {
        Assert.notNull(dept);
        // Unlike the array path, the node is saved before any links change, and the links are then
        // compared with the stored state.
        super.saveNode(parentId, dept);
        if (dept.getParent() != null) {
            dept.setMember(dept.getParent().getMember());
        }
        // Swaps in a managed reference by id so later link changes apply to the stored department;
        // if no id was assigned, the passed object is used as is.
        if (dept.getId() != null) {
            dept = super.getDefaultDAO().getReference(MemberDept.class, dept.getId());
        }
        // A null userIds leaves users untouched; an empty one unlinks all of them. Example: stored
        // users {a, b}, userIds {b, c}: a is unlinked, b is removed from userIds, leaving {c},
        // which is then linked. The caller's collection is modified, so it must support remove.
        if (userIds != null) {
            for (MemberUser user : dept.getUsers()) {
                if (!userIds.contains(user.getId())) {
                    user.setDept(null);
                } else {
                    userIds.remove(user.getId());
                }
            }
            for (String id : userIds) {
                AdminUser user = super.getDefaultDAO().getReference(AdminUser.class, id);
                user.setDept(dept);
            }
        }
        // Same rule as users: null keeps roles as they are. Current roles come from the grant
        // query, not from dept.getRoles(), and both sides of each link are updated.
        if (roleIds != null) {
            List<MemberRole> grantRoles = getGrantDeptRoles(dept.getId());
            if (grantRoles != null && grantRoles.size() > 0) {
                for (MemberRole role : grantRoles) {
                    if (!roleIds.contains(role.getId())) {
                        role.removeDept(dept);
                        dept.removeRole(role);
                    } else {
                        roleIds.remove(role.getId());
                    }
                }
            }
            for (String id : roleIds) {
                MemberRole role = super.getDefaultDAO().findById(MemberRole.class, id);
                role.addDept(dept);
                dept.addRole(role);
            }
        }
        return dept;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public MemberDept saveDept(MemberDept dept, Collection<String> userIds,
                               Collection<String> roleIds) throws BaseException {
        // parentId is taken from the department's own parent and is null for a root department.
        String parentId = null;
        if (dept.getParent() != null) {
            parentId = dept.getParent().getId();
        }
        return saveDept(parentId, dept, userIds, roleIds);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public MemberDept saveDept(MemberDept dept, Collection<String> roleIds)
            throws BaseException {
        // Passing null users means the Collection path leaves user links unchanged.
        return saveDept(dept, null, roleIds);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public MemberDept saveDept(String parentId, MemberDept dept, Collection<String> roleIds)
            throws BaseException {
        // Users are passed as null, so only roles are compared and updated.
        return saveDept(parentId, dept, null, roleIds);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public MemberDept saveDept(String parentId, MemberDept dept, String[] userIds,
                               String... roleIds) throws BaseException {
        // The true flag makes the array path replace users as well as roles.
        return saveDept(true, parentId, dept, userIds, roleIds);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public MemberDept saveDept(String parentId, MemberDept dept, String... roleIds)
            throws BaseException {
        // The false flag keeps users as they are while roles are still cleared and rebuilt.
        return saveDept(false, parentId, dept, null, roleIds);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public MemberDept saveDept(MemberDept dept, String[] userIds, String... roleIds)
            throws BaseException {
        String parentId = null;
        if (dept.getParent() != null) {
            parentId = dept.getParent().getId();
        }
        // With a String[] and a String[] argument this resolves to the four-argument array
        // overload, so users and roles are both replaced.
        return saveDept(parentId, dept, userIds, roleIds);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public MemberDept saveDept(MemberDept dept, String... roleIds)
            throws BaseException {
        String parentId = null;
        if (dept.getParent() != null) {
            parentId = dept.getParent().getId();
        }
        // A single String[] argument resolves to the three-argument varargs overload, so only
        // roles are replaced.
        return saveDept(parentId, dept, roleIds);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public boolean deleteDeptByIds(String... ids) throws BaseException, BusinessException {
        Assert.notNull(ids, "ids is not null");
        StringBuffer checkDeptInUser = new StringBuffer();
        // A department cannot be deleted while any user belongs to it or to a department under it
        // (one whose parentids, from the root down, contain its id).
        checkDeptInUser.append(" WHERE e.dept in( SELECT d FROM ").append(EntityHelper.getEntityName(MemberDept.class))
                .append(" d WHERE d.parentids like ?1 )");
        // Each id is checked and then deleted in turn. The pattern wraps the id in % on both
        // sides, so it matches the id anywhere in parentids; for id d1 the parameter is %d1%. The
        // first referenced id throws BusinessException and the remaining ids are not processed.
        for (String id : ids) {
            long result = super.getDefaultDAO()
                    .getCount(MemberUser.class, checkDeptInUser.toString(), "%" + id + "%");
            if (result > 0) {
                throw new BusinessException("删除的部门已经被引用，不可以删除！");
            }
            super.deleteById(id);
        }
        // Reaching this point means every id passed the check, so true is returned whenever no
        // exception was thrown.
        return true;
    }

    @Override
    public List<MemberRole> getGrantDeptRoles(String deptId) {
        // The inner join on r.depts keeps only roles linked to the given department.
        StringBuffer sql = new StringBuffer(" SELECT r FROM ").append(MemberRole.class.getSimpleName())
                .append(" r INNER JOIN r.depts d WHERE d.id  = :deptId ");
        Query query = super.getDefaultDAO().getEntityManager().createQuery(sql.toString());
        query.setParameter("deptId", deptId);
        return query.getResultList();
    }

    @Override
    public String[] getGrantDeptRolesToArray(String deptId) {
        List<MemberRole> roles = getGrantDeptRoles(deptId);
        try {
            // Any failure while extracting the id property yields an empty array instead of an
            // exception.
            return Collections3.extractToStringArray(roles, "id");
        } catch (Exception e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    @Override
    public List<MemberRole> getUnGrantDeptRoles(String deptId) {
        // Every role whose id is not in the granted set is returned; the left join on users drops
        // no roles, and DISTINCT collapses the duplicate rows it creates for roles with several
        // users.
        StringBuffer sql = new StringBuffer(" SELECT DISTINCT r FROM ")
                .append(MemberRole.class.getSimpleName())
                .append(" r LEFT JOIN r.users ")
                .append(" WHERE r.id NOT IN ( SELECT r.id FROM ").append(MemberRole.class.getSimpleName())
                .append(" r INNER JOIN r.depts d WHERE d.id = :deptId  )  ");
        Query query = super.getDefaultDAO().getEntityManager().createQuery(sql.toString());
        query.setParameter("deptId", deptId);
        return query.getResultList();
    }

    @Override
    public String[] getUnGrantDeptRolesToArray(String deptId) {
        List<MemberRole> roles = getUnGrantDeptRoles(deptId);
        try {
            // Same fallback as the granted variant: errors give an empty array.
            return Collections3.extractToStringArray(roles, "id");
        } catch (Exception e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    @Override
    public MemberDept getDeptById(String deptId) throws BaseException {
        MemberDept dept = super.findById(deptId);
        if (dept != null) {
            // Calling size() loads the role and user collections if they are lazy, so callers can
            // read them after this method returns.
            if (dept.getRoles() != null) {
                dept.getRoles().size();
            }
            if (dept.getUsers() != null) {
                dept.getUsers().size();
            }
        }
        return dept;
    }

    @Override
    public List<MemberDept> getDeptByIds(String... deptIds) throws BaseException {
        return super.findByIds(deptIds);
    }

    @Override
    public List<MemberDept> getAllDept() {
        // The query has no condition, so every MemberDept row the entity mapping exposes is
        // returned.
        StringBuffer sql = new StringBuffer(" SELECT d FROM ").append(MemberDept.class.getSimpleName()).append(" d ");
        Query query = super.getDefaultDAO().getEntityManager().createQuery(sql.toString());
        return query.getResultList();
    }

    @Override
    public boolean deleteDeptByMemberId(String memberId) {
        Assert.notNull(memberId, "memberId is not null");
        StringBuffer sql = new StringBuffer();
        // Role links are removed with native SQL first, for every department whose member_id
        // matches, before the departments are marked.
        sql.append("DELETE FROM t_pz_member_dept_role WHERE DEPT_ID IN ( SELECT id FROM t_pz_member_dept WHERE member_id=?1 )");
        Query query = super.getDefaultDAO().getEntityManager().createNativeQuery(sql.toString());
        query.setParameter(1, memberId).executeUpdate();
        StringBuffer jpql = new StringBuffer();
        // Departments are not removed but flagged with deleteStatus; the result is true only when
        // at least one department row was updated, and the count of deleted role links is not
        // considered.
        jpql.append("UPDATE FROM ").append(MemberDept.class.getName()).append(" e SET e.deleteStatus=true WHERE e.member.id=?1");
        return super.getDefaultDAO().executeUpdate(jpql.toString(), memberId) > 0 ? true : false;
    }
}
