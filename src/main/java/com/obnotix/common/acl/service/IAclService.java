package com.obnotix.common.acl.service;

import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.IGeneralService;

import java.util.List;
import java.util.Map;

import javax.ejb.Remote;

/**
 * RBAC-方法信息 接口.
 */
@Remote
public interface IAclService extends IGeneralService<AclClass> {

    /**
     * 保存实体.
     * @param aclClass
     *            实体类对象
     * @param aclMethodLevels
     *            方法级别
     * @param aclMethodSingles
     *            是否单独授权
     * @param aclMethodDescriptions
     *            方法描述
     */
    void save(AclClass aclClass, Map<String, EAclLevel> aclMethodLevels, Map<String, Boolean> aclMethodSingles,
            Map<String, String> aclMethodDescriptions);

    /**
     * Method initOne(初始数据).
     * @param aclcls aclcls
     * @throws BaseException
     *             BaseException
     */
    void initOne(AclClass aclcls) throws BaseException;

    /**
     * 初始数据.
     * @param aclClases
     *            数据
     * @return boolean
     * @throws BaseException
     *             BaseException
     */
    boolean init(List<AclClass> aclClases) throws BaseException;

    /**
     * 获取所有AclMethod.
     * @return List<AclMethod>
     * @throws BaseException
     *             BaseException
     */
    List<AclMethod> getAllAclMethods() throws BaseException;

    /**
     * 根据id获取AclMethod.
     * @param id id
     * @return AclMethod
     * @throws BaseException
     *             BaseException
     */
    AclMethod getAclMethodByid(String id) throws BaseException;

    /**
     * 获取白名单级别的方法.
     * @return Map
     */
    Map<String, String> getWhiteList();

    /**
     * 获取SESSION级别的方法.
     * @return Map
     */
    Map<String, String> getSessionList();

    /**
     * 获取黑名单级别的方法.
     * @return Map
     */
    Map<String, String> getBlackList();
}
