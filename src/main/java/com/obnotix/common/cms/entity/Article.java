/*
 * Maps one article row of T_CMS_ARTICLE to a bean holding its category, sort number, add time,
 * audit flag and display flag. The category link cascades only refresh, so saving or deleting an
 * article never saves or deletes its ArticleClass.
 */
package com.obnotix.common.cms.entity;

import com.obnotix.core.entity.BusinessStringIdEntity;
import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** 文章实体 **/
@Entity
@Table(name = "T_CMS_ARTICLE")
@AnnoEntity(caption = "文章")
public class Article extends BusinessStringIdEntity {

	private static final long serialVersionUID = 1L;

	// 所属分类
	@ManyToOne(cascade = CascadeType.REFRESH)
	@JoinColumn(name = "ARTICLE_CLASS_ID", referencedColumnName = "id")
	@AnnoField(caption = "所属分类")
	private ArticleClass articleClass;

	// 排序号
	@Column(name = "SEQUENCE")
	@AnnoField(caption = "排序号")
	private int sequence;

	// 添加时间
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "ADD_TIME")
	@AnnoField(caption = "添加时间")
	private Date addTime;

	// 审核状态，true为已审核
	@Column(name = "AUDIT_STATUS")
	@AnnoField(caption = "审核状态")
	private boolean auditStatus;

	// 是否展示
	@Column(name = "display")
	@AnnoField(caption = "是否展示")
	private boolean display = true;

	/** 默认构造方法 **/
	public Article() {
	}

	public ArticleClass getArticleClass() {
		return articleClass;
	}

	public void setArticleClass(ArticleClass articleClass) {
		this.articleClass = articleClass;
	}

	public int getSequence() {
		return sequence;
	}

	/**
	 * The field is a primitive int, so an article whose number was never set sorts as 0.
	 */
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public Date getAddTime() {
		return addTime;
	}

	/**
	 * The Date is stored as passed, not copied, so later changes to that object also change this
	 * article. The column keeps both date and time.
	 */
	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public boolean isAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(boolean auditStatus) {
		this.auditStatus = auditStatus;
	}

	/**
	 * New instances start with display true, unlike auditStatus, which starts false.
	 */
	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}
}
