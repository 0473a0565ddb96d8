/*
 * Marks MemberUser rows with discriminator value "2" in the shared table, adding no fields.
 */
package com.obnotix.common.member.entity;

import com.obnotix.core.entity.annotations.AnnoEntity;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("2")
@AnnoEntity(caption="一般用户",isWriteLog = true)
public class NormalUser extends MemberUser{
}
