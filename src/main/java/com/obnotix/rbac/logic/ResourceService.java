/*
 * Manages tree-structured resources, their grants to roles and users, and an HTML menu of them.
 * Saves go through saveNode from the tree base class and then set the Role–Resource link on both
 * sides. The varargs save rebuilds each granted role's purview string and count from scratch.
 * Regrants and deletes strip entries through removeFromPurview. Save and delete run in REQUIRED
 * transactions under both the Spring and EJB annotations. getResourceMenu walks the root resources
 * and has getChildrenMenu recurse through each subtree, checking the boxes of resources the given
 * role already holds.
 */
package com.obnotix.rbac.logic;

import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.impl.GeneralTreeServiceImpl;
import com.obnotix.rbac.dao.IResourceDao;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.domain.User;
import com.obnotix.rbac.interfaces.IResourceService;
import com.obnotix.rbac.interfaces.IResourceServiceLocal;
import com.obnotix.utils.Assert;
import com.obnotix.utils.Collections3;
import com.obnotix.utils.ObjectUtils;
import com.obnotix.utils.converter.DataConverter;
import com.obnotix.utils.string.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Stateless
public class ResourceService extends GeneralTreeServiceImpl<Resource, IResourceDao> implements IResourceService, IResourceServiceLocal {

    /**
     * Loads only resources with a non-null resType and resString and at least one role, because
     * the roles join is INNER. It fetches each role's authoritys through a LEFT join, so roles
     * without authorities still count. DISTINCT collapses the repeated rows the fetch joins
     * produce.
     */
    @Override
    public List<Resource> initResourceCacheQuery() {
        StringBuffer initResourceCacheQuery = new StringBuffer(" SELECT DISTINCT r FROM ").append(Resource.class.getSimpleName());
        initResourceCacheQuery.append(" r INNER JOIN FETCH r.roles role LEFT JOIN FETCH role.authoritys ");
        initResourceCacheQuery.append(" WHERE (r.resType IS NOT null ) AND (r.resString IS NOT null ) ");

        return query(initResourceCacheQuery.toString());
    }

    private static Set<Object> unite(Set<Object> a, Set<Object> b) {
        Set<Object> temp = new HashSet<Object>();
        temp.addAll(a);
        temp.removeAll(b);
        a.removeAll(temp);
        a.addAll(b);
        return a;
    }

    /**
     * Saves the node, then makes its roles match roleIds: it unlinks roles not listed and links
     * every listed one. roleIds must not be null, since it is iterated below.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Resource saveResource(String parentId, Resource resource, Collection<String> roleIds) throws BaseException {
        Assert.notNull(resource);
        // The node is stored first, so the reference lookup and the grant query below work against
        // the saved row.
        super.saveNode(parentId, resource);
        if (resource.getId() != null) {
            resource = getDefaultDAO().getReference(Resource.class, resource.getId());
        }

        // 查看节点是否有被授权
        List<Role> grantRoles = getGrantResourceRoles(resource.getId());

        // Unlinking only happens when some role already holds the resource, so a new resource
        // skips straight to linking.
        if (grantRoles != null && grantRoles.size() > 0) {
            // 多的去掉
            for (Role role : resource.getRoles()) {
                if (!roleIds.contains(role.getId())) {
                    // 解除授权
                    role.removeResource(resource);
                }
            }
        }

        // 少的加上
        for (String id : roleIds) {
            // getReference returns a proxy without loading the role. An id with no row only fails
            // once the proxy is used.
            Role role = getDefaultDAO().getReference(Role.class, id);
            // 授权
            role.addResource(resource);
        }

        return resource;
    }

    /**
     * A resource without a parent is saved as a root, with a null parentId.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Resource saveResource(Resource resource, Collection<String> roleIds) throws BaseException {
        String parentId = null;
        if (resource.getParent() != null) {
            parentId = resource.getParent().getId();
        }
        return saveResource(parentId, resource, roleIds);
    }

    /**
     * Replaces the resource's roles with roleIds and rewrites the purview of every role it ends up
     * granted to. A role that loses the resource has its entry stripped; a role that keeps it has
     * its purview rebuilt in full below.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Resource saveResource(String parentId, Resource resource, String... roleIds) throws BaseException {
        Assert.notNull(resource);
        // A new resource has no id and no existing grants, so the unlinking step is skipped.
        if (resource.getId() != null) {
            List<Role> roles = getGrantResourceRoles(resource.getId());
            for (Role role : roles) {
                role.removeResource(resource);
                if (!Arrays.asList(roleIds).contains(role.getId())) {
                    removeFromPurview(role, resource);
                }
            }
        }
        //先清空原有关联role
        resource.getRoles().clear();
        //重新关联
        if (!ObjectUtils.isEmpty(roleIds)) {
            List<Role> roles = getDefaultDAO().findByIds(Role.class, roleIds);

            if (roles != null && roles.size() > 0) {
                for (Role role : roles) {
                    // Calling size() initialises the authoritys collection if it is lazily loaded,
                    // so it is usable after the link is made.
                    role.getAuthoritys().size();
                    resource.addRole(role);
                    role.addResource(resource);
                }
            }
            // The node is saved after both sides of each link are set, so the new associations are
            // stored with it.
            super.saveNode(parentId, resource);
            //更新角色的Purview
            for (Role role : roles) {
                // The purview is rebuilt from scratch. With marker M, role resources with parent ids
                // [a, b] and [c] give " MaM,MbM,McM". The first separator has no comma, later
                // ones add ",". The string starts with a space.
                String purview = " ";
                if (role.getResources() != null && role.getResources().size() > 0) {
                    int i = 0;
                    // The marker comes from appendBj applied to the id's class. The loop
                    // recomputes it for every resource.
                    String separator = StringUtils.appendBj(resource.getId().getClass());
                    for (Resource _resource : role.getResources()) {
                        if (i == 0) {
                            separator = StringUtils.appendBj(_resource.getId().getClass());
                        } else {
                            separator = StringUtils.appendBj(_resource.getId().getClass()) + "," + StringUtils.appendBj(_resource.getId().getClass());
                        }
                        // Each resource contributes the ids from getResourceParentIds for its own
                        // id, framed by markers.
                        purview += separator + getResourceParentIds(_resource.getId());
                        i++;
                    }
                }

                purview += StringUtils.appendBj(resource.getId().getClass());
                // The count is the number of resources the role holds, e.g. 3 resources give
                // purviewCount 3. A role left with none gets an empty purview and 0.
                if (role.getResources().size() > 0) {
                    role.setPurview(purview);
                    role.setPurviewCount(role.getResources().size());
                } else {
                    role.setPurview("");
                    role.setPurviewCount(0);
                }

                // Each role is saved on its own because its purview and count changed.
                getDefaultDAO().save(role);
            }
            return resource;
        } else {
            return super.saveNode(parentId, resource);
        }
    }

    /**
     * Strips every entry of the resource from the role's purview: the ",'id'" form, then the
     * entry at the start of the string, which has no leading comma, with its trailing comma, if
     * any. The count falls by one when anything was stripped.
     */
    private void removeFromPurview(Role role, Resource resource) {
        Integer purviewCount = role.getPurviewCount();
        //更新Purview
        if (role.getPurview().indexOf("," + StringUtils.appendBj(resource.getId().getClass()) + resource.getId() + StringUtils.appendBj(resource.getId().getClass())) > -1) {
            role.setPurview(role.getPurview().replaceAll("," + StringUtils.appendBj(resource.getId().getClass()) + resource.getId() + StringUtils.appendBj(resource.getId().getClass()), ""));
            role.setPurviewCount(purviewCount - 1);
        }
        if (role.getPurview().indexOf(StringUtils.appendBj(resource.getId().getClass()) + resource.getId() + StringUtils.appendBj(resource.getId().getClass())) > -1) {
            role.setPurview(role.getPurview().replaceFirst(StringUtils.appendBj(resource.getId().getClass()) + resource.getId() + StringUtils.appendBj(resource.getId().getClass()) + ",?", ""));
            role.setPurviewCount(purviewCount - 1);
        }
    }

    /**
     * Joins the ids the DAO returns for resourceId with marker + "," + marker. With marker M, [a,
     * b] gives "aM,Mb"; the caller adds the outer markers.
     */
    private String getResourceParentIds(String resourceId) throws BaseException {
        List<String> parentIds = getDefaultDAO().getParentIdsById(resourceId);
        return org.apache.commons.lang.StringUtils.join(parentIds, StringUtils.appendBj(resourceId.getClass()) + "," + StringUtils.appendBj(resourceId.getClass()));
    }

    private void updateRole(Role role, Resource resource) {
        if (role.getPurview().indexOf("," + resource.getId()) > -1) {
        } else if (role.getPurview().indexOf(resource.getId() + "") > -1) {
        }
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Resource saveResource(Resource resource, String... roleIds) throws BaseException {
        String parentId = null;
        if (resource.getParent() != null) {
            parentId = resource.getParent().getId();
        }
        return saveResource(parentId, resource, roleIds);
    }

    /**
     * Deletes each given resource together with the ids the DAO reports for it. Each one is first
     * unlinked from its roles, with its purview entry stripped, and from its users. Returns true
     * only when at least one id was passed.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public boolean deleteResourceByIds(String... ids) throws BaseException {
        Assert.notNull(ids);

        for (String nodeId : ids) {
            // find all child
            String ids_child = getDefaultDAO().getChildrenIdsByPid(nodeId);

            // The DAO gives the ids as one comma-separated string.
            String[] childIdArray = ids_child.split(",");

            // The list is walked from its last entry to its first. Each entry is converted to the
            // class of nodeId before lookup.
            for (int i = childIdArray.length - 1; i >= 0; i--) {
                Resource resource = getDefaultDAO().findById(Resource.class, DataConverter.convertData(childIdArray[i], nodeId.getClass()));

                // Ids that findById does not resolve are skipped without error.
                if (resource != null) {
                    Set<Role> roles = resource.getRoles();

                    for (Role role : roles) {
                        role.removeResource(resource);
                        removeFromPurview(role, resource);
                    }

                    Set<User> users = resource.getUsers();

                    for (User user : users) {
                        user.removeResource(resource);
                    }

                    getDefaultDAO().delete(resource);
                }
            }
        }
        // The result is true whenever ids is non-empty, whether or not anything was found.
        return ids.length != 0;
    }

    /**
     * Returns the roles whose resources include resourceId. The INNER join leaves out roles with
     * no resources.
     */
    @Override
    public List<Role> getGrantResourceRoles(String resourceId) {
        StringBuffer sql = new StringBuffer(" SELECT r FROM ").append(Role.class.getSimpleName());
        sql.append(" r INNER JOIN r.resources re WHERE re.id  = :resourceId ");
        Query query = getDefaultDAO().getEntityManager().createQuery(sql.toString());
        query.setParameter("resourceId", resourceId);
        return query.getResultList();
    }

    /**
     * Gives the ids of the granted roles. Any failure while extracting the id property is printed
     * and yields an empty array, so a caller sees the same result as no grants.
     */
    @Override
    public String[] getGrantResourceRolesToArray(String resourceId) {
        List<Role> roles = getGrantResourceRoles(resourceId);
        try {
            return Collections3.extractToStringArray(roles, "id");
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{};
        }
    }

    /**
     * Returns every role not in the granted subquery. The LEFT join keeps roles without resources,
     * and DISTINCT removes the duplicate rows it makes for roles with several resources.
     */
    @Override
    public List<Role> getUnGrantResourceRoles(String resourceId) {
        StringBuffer sql = new StringBuffer(" SELECT DISTINCT r FROM ").append(Role.class.getSimpleName());
        sql.append(" r LEFT JOIN r.resources ");
        sql.append(" WHERE r.id NOT IN ( SELECT r.id FROM ").append(Role.class.getSimpleName());
        sql.append(" r INNER JOIN r.resources re WHERE re.id = :resourceId  )  ");
        Query query = getDefaultDAO().getEntityManager().createQuery(sql.toString());
        query.setParameter("resourceId", resourceId);
        return query.getResultList();
    }

    /**
     * Same failure handling as getGrantResourceRolesToArray: any exception becomes an empty array.
     */
    @Override
    public String[] getUnGrantResourceRolesToArray(String resourceId) {
        List<Role> roles = getUnGrantResourceRoles(resourceId);
        try {
            return Collections3.extractToStringArray(roles, "id");
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{};
        }
    }

    /**
     * Touching roles.size() initialises the roles collection before the resource is returned, if
     * it is lazily loaded.
     */
    @Override
    public Resource getResourceById(String resourceId) throws BaseException {
        Resource resource = super.findById(resourceId);
        if (resource != null) {
            resource.getRoles().size();
        }
        return resource;
    }

    @Override
    public List<Resource> getResourceByIds(String... resourceIds) throws BaseException {
        return super.findByIds(resourceIds);
    }

    /**
     * Resources come back ordered by their index field. getResourceMenu relies on this order for
     * its root tables.
     */
    @Override
    public List<Resource> getAllResource() {
        StringBuffer sql = new StringBuffer(" SELECT e FROM ").append(Resource.class.getSimpleName()).append(" e ORDER BY e.index");
        Query query = getDefaultDAO().getEntityManager().createQuery(sql.toString());
        return query.getResultList();
    }

    /**
     * The children fetch join repeats a parent row once per child, and DISTINCT collapses them.
     */
    @Override
    public List<Resource> getAllResourceAndChildren() {
        StringBuffer sql = new StringBuffer(" SELECT DISTINCT e FROM ").append(Resource.class.getSimpleName()).append(" e LEFT JOIN FETCH e.children ORDER BY e.index");
        Query query = getDefaultDAO().getEntityManager().createQuery(sql.toString());
        return query.getResultList();
    }

    /**
     * Builds the menu markup. Each root resource gets a table numbered 1, 2, ... whose element ids
     * (MENUTABLEn, chkn, menulistn) carry that number for the page scripts. Its subtree is
     * rendered as checkboxes.
     */
    @Override
    public StringBuffer getResourceMenu(String roleId) throws BaseException {
        StringBuffer html = new StringBuffer("\n");

        Collection<Resource> resources = getAllResource();
        Collection<Resource> grant_resources = new ArrayList<>();

        // With no roleId, an unknown role or a role without resources, nothing is pre-checked.
        if (roleId != null) {
            Role role = getDefaultDAO().findById(Role.class, roleId);
            if (role != null && role.getResources().size() > 0) {
                grant_resources = role.getResources();
            }
        }

        int xh = 0;

        for (Resource resource : resources) {
            if (resource.getParent() == null) {
                System.out.println(resource.getName() + resource.getChildren().size());

                xh++;

                html.append("<table id='MENUTABLE").append(xh).append("' width=\"100%\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"1\">\n");
                html.append("<tr><!-- 顶层模块头 -->\n");
                html.append(" <td style=\"background-image: url('../widgets/menuinc/bg04.jpg');width: 30%;height: 18px;\" ><img src='../widgets/menuinc/jiantou1.gif' width='16' height='9' />&nbsp;<a href=\"javascript:showGrid('MENU").append(xh).append("');\">").append(escapeHtml(resource.getName())).append("</a></td>\n");
                html.append(" <td style=\"background-image: url('../widgets/menuinc/bg04.jpg');width: 70%;\">\n");
                html.append("   <table  border='0' cellspacing='0' cellpadding='0'  id='chk").append(xh).append("'style='display:none' >\n");
                html.append("     <tr><td style=\"background-image: url('../widgets/menuinc/bg04.jpg');\">全选<input name='chkAll' type='checkbox' id='chkAll' value='MENUTABLE").append(xh).append("' onclick='javascript:selectDeptAll(this);' /></td></tr>\n");
                html.append("   </table>\n");
                html.append(" </td>\n");
                html.append("</tr><!-- 顶层模块尾 -->\n");

                html.append("<tr id='menulist").append(xh).append("' style='display:none' >\n");
                html.append("\t<td colspan='2'>\n");
                html.append("\t<table width='100%' border='0' cellspacing='0' cellpadding='0'>\n");
                html.append("\t\t<tr><td style=\"background: #006633;height: 1px;\"></td></tr>\n");
                html.append("\t\t<tr><td></td></tr>\n");

                getChildrenMenu(html, xh, resource.getName(), resource.getChildren(), grant_resources);

                html.append("\t\t<tr><td style=\"background: #006633;height: 1px;\"></td></tr>\n");
                html.append("\t</table>\n");
                html.append("\t</td>\n");
                html.append("</tr>\n");
                html.append("</table>\n");
                html.append("\n");
            }
        }

        // menucount records the number of root tables, e.g. 4 roots give value '4'.
        html.append("<input type='hidden' id='menucount' name='menucount' value='").append(xh).append("'>\n");
        html.append("\n");

        // Returns a copy of the buffer rather than the buffer itself.
        return new StringBuffer(html);
    }

    /**
     * Renders one level of a subtree into html in two passes. First come all leaf children as
     * checkboxes in a single row. Then each non-leaf child gets a heading row, followed by a
     * recursive call for its children. It returns the same html buffer it was given.
     */
    private StringBuffer getChildrenMenu(StringBuffer html, int xh, String title, Collection<AbstractTreeEntity> resources, Collection<Resource> grant_resources) {
        if (resources != null && resources.size() > 0) {
            // The leaf count lets the row close right after the last leaf. The row opens at the
            // first leaf, so it is opened and closed exactly once when leaves exist.
            int countFile = countFileResource(resources);
            int file_count = 0;
            // 菜单文件显示
            for (AbstractTreeEntity resource : resources) {
                if (resource.isLeaf()) {
                    String selected = "";
                    // A box is checked when the role's resources contain this entity, as judged by
                    // the collection's contains.
                    if (grant_resources.contains(resource)) {
                        selected = "checked='checked'";
                    }
                    file_count++;
                    if (file_count == 1) {
                        html.append("<tr><td style=\"background:#ffffff;\">\n");
                    }
                    html.append("<input type='checkbox' name='checkedResourceIds' value='").append(escapeHtml(resource.getId())).append("' id='").append(escapeHtml(resource.getId())).append("' ").append(selected).append("/>")
                            .append("<label for='").append(escapeHtml(resource.getId())).append("' class=''>").append(escapeHtml(resource.getName())).append("</label>\n");

                    if (countFile == file_count) {
                        html.append("</td></tr>\n");
                    }
                }
            }
            // 子菜单显示
            for (AbstractTreeEntity resource : resources) {
                if (!resource.isLeaf()) {
                    // A heading shows the path so far, e.g. title "System" and child "Users" give
                    // "System→Users". Depth-1 children drop the prefix, and the shortened path is
                    // passed down as the next title.
                    String prefix = title + "→";
                    if (resource.getDepth() == 1) {
                        prefix = "";
                    }
                    html.append("<tr><td style=\"background: #006633;height: 1px;\"></td></tr>\n");
                    html.append("<tr><td style=\"background:#F0F0F0;\">").append(escapeHtml(prefix + resource.getName())).append("</td></tr>\n");
                    html.append("<tr><td style=\"background: #006633;height: 1px;\"></td></tr>\n");

                    getChildrenMenu(html, xh, prefix + resource.getName(), resource.getChildren(), grant_resources);
                }
            }

            return html;
        }
        return html;
    }

    /**
     * Null renders as the text "null". Apostrophes are escaped as well because the markup uses
     * single-quoted attributes.
     */
    private static String escapeHtml(Object value) {
        return StringEscapeUtils.escapeHtml(String.valueOf(value)).replace("'", "&#39;");
    }

    /**
     * Counts only the leaf entries at this level, not leaves further down.
     */
    private int countFileResource(Collection<AbstractTreeEntity> resources) {
        int count = 0;
        for (AbstractTreeEntity resource : resources) {
            if (resource.isLeaf()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Prints the union of {1, 2, 3, 4} and {1, 2, 5, 6}, i.e. 1 to 6 in the set's iteration order.
     */
    public static void main(String[] args) throws IOException {
        Set<Object> set1 = new HashSet<>();
        set1.add(1);
        set1.add(2);
        set1.add(3);
        set1.add(4);
        Set<Object> set2 = new HashSet<>();
        set2.add(1);
        set2.add(2);
        set2.add(5);
        set2.add(6);

        System.out.println("并集");
        set1.addAll(set2);
        for (Object o : set1) {
            System.out.println(o);
        }
    }

}
