package com.obnotix.common.member.entity;

import com.obnotix.core.entity.annotations.AnnoEntity;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * 管理员用户
 */
@Entity
@DiscriminatorValue("1")
@AnnoEntity(caption = "管理员用户", isWriteLog=true)
public class AdminUser extends MemberUser  {
}
