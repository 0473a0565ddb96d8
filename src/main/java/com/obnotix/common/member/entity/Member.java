/*
 * Maps a member row of T_PZ_MEMBER with names, phone, email, top department id, type and state.
 * When Hibernate removes a member it runs the SQLDelete update instead of a DELETE, so the row
 * stays with delete_status set to 1. Both enums are stored by ordinal, so inserting or reordering
 * constants in EMemberType or EMemberState changes what the stored numbers mean.
 */
package com.obnotix.common.member.entity;

import com.obnotix.common.member.enums.EMemberState;
import com.obnotix.common.member.enums.EMemberType;
import com.obnotix.core.entity.BusinessStringIdEntity;
import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;
import javax.validation.constraints.Size;

import org.hibernate.annotations.SQLDelete;

/**
 * <p>Description: 会员</p>
 * 用户、部门、角色通过member_id关联到会员，会员本身不维护关联。
 * 删除会员只置删除标记（其用户、部门同样只置标记），它们的member_id仍指向本行。
 */
@Entity
@SQLDelete(sql = "UPDATE T_PZ_MEMBER SET delete_status=1 WHERE id=?")
@Table(name = "T_PZ_MEMBER")
@AnnoEntity(caption = "会员", isWriteLog = false)
public class Member extends BusinessStringIdEntity {

	private static final long serialVersionUID = 1L;

	// 会员全称
	@Column(name = "fullName", length = 255)
	@AnnoField(caption = "会员全称")
	@Size(max = 255)
	private String fullName;

	// 会员简称
	@Column(name = "name", length = 255)
	@AnnoField(caption = "会员简称")
	@Size(max = 255)
	private String name;

	// 联系电话
	@Column(name = "tel", length = 255)
	@AnnoField(caption = "联系电话")
	@Size(max = 255)
	private String tel;

	// 邮箱
	@Column(name = "email", length = 255)
	@AnnoField(caption = "邮箱地址")
	@Size(max = 255)
	private String email;

	// 顶级部门ID
	@Column(name = "topDeptId", length = 32)
	@AnnoField(caption = "顶级部门")
	@Size(max = 32)
	private String topDeptId;

	// 会员类型
	@Enumerated(EnumType.ORDINAL)
	@Column(name = "memberType")
	@AnnoField(caption = "会员类型", dictname = "ZDY_MEMBER_TYPE")
	private EMemberType type;

	// 会员状态，新会员为启用
	@Enumerated(EnumType.ORDINAL)
	@Column(name = "memberState")
	@AnnoField(caption = "会员状态")
	private EMemberState state = EMemberState.ENABLE;

	/**
	 * Every field starts null except state, which starts as ENABLE.
	 */
	public Member() {
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTopDeptId() {
		return topDeptId;
	}

	public void setTopDeptId(String topDeptId) {
		this.topDeptId = topDeptId;
	}

	public EMemberType getType() {
		return type;
	}

	/**
	 * The type is saved as the ordinal of the constant in memberType, and a null type leaves the
	 * column null.
	 */
	public void setType(EMemberType type) {
		this.type = type;
	}

	public EMemberState getState() {
		return state;
	}

	/**
	 * The setter also accepts null, which replaces the ENABLE default with an empty column.
	 */
	public void setState(EMemberState state) {
		this.state = state;
	}
}
