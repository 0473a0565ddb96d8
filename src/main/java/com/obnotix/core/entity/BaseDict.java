/*
 * Mapped superclass for data-dictionary rows: a database-generated Long id from LongIdEntity plus
 * category, code, name and parent-code string columns, whose @Size limits match the column
 * lengths, so values too long for a column also fail Bean Validation.
 */
package com.obnotix.core.entity;

import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.validation.constraints.Size;

/**
 * 数据字典基类：字典类别、代码、名称、父级代码。也直接用来承载查询出的字典项。
 */
@MappedSuperclass
public class BaseDict extends LongIdEntity {

	private static final long serialVersionUID = 1L;

	@Column(name = "ZDLB", length = 50)
	@AnnoField(caption = "字典类别")
	@Size(max = 50)
	private String ZDLB;

	@Column(name = "DM", length = 50)
	@AnnoField(caption = "代码")
	@Size(max = 50)
	private String DM;

	@Column(name = "MC", length = 255)
	@AnnoField(caption = "名称")
	@Size(max = 255)
	private String MC;

	@Column(name = "PARENT_DM", length = 50)
	@AnnoField(caption = "父级代码")
	@Size(max = 50)
	private String PARENT_DM;

	public BaseDict() {
	}

	public String getZDLB() {
		return ZDLB;
	}

	public void setZDLB(String ZDLB) {
		this.ZDLB = ZDLB;
	}

	public String getDM() {
		return DM;
	}

	public void setDM(String DM) {
		this.DM = DM;
	}

	public String getMC() {
		return MC;
	}

	public void setMC(String MC) {
		this.MC = MC;
	}

	/**
	 * The parent is held as a plain code string, not an entity reference, so no relation is loaded
	 * or cascaded through it.
	 */
	public String getPARENT_DM() {
		return PARENT_DM;
	}

	public void setPARENT_DM(String PARENT_DM) {
		this.PARENT_DM = PARENT_DM;
	}
}
