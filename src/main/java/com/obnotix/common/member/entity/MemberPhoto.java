/*
 * Entity for T_PZ_MEMBER_PHOTO that declares no columns of its own, so each row holds only what
 * StringIdEntity maps.
 */
package com.obnotix.common.member.entity;

import com.obnotix.core.entity.StringIdEntity;
import com.obnotix.core.entity.annotations.AnnoEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 用户相片，由MemberUser.photo一对一引用。
 */
@Entity
@Table(name = "T_PZ_MEMBER_PHOTO")
@AnnoEntity(caption = "相片")
public class MemberPhoto extends StringIdEntity {

	private static final long serialVersionUID = 1L;

	public MemberPhoto() {
	}
}
