/*
 * Maps an action log record to t_rz_action_log. On top of the shared SystemLog fields it stores
 * the account, module, begin and end times, and the logged statement with its query type. The
 * named query TActionLog.clear deletes every record whose beginTime is at or before the :datetime
 * parameter. The statement type is kept as the int code of an EQueryType and starts as EJB_QL.
 */
package com.obnotix.common.sys.entitys;

import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;
import com.obnotix.core.enums.EQueryType;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "t_rz_action_log")
@NamedQueries(@NamedQuery(name = "TActionLog.clear", query = "delete FROM TActionLog t WHERE t.beginTime <= :datetime"))
@AnnoEntity(caption = "操作日志")
public class TActionLog extends SystemLog {
	public static final long serialVersionUID = 99000001L;
	@Column(name = "c_login", length = 60, nullable = false)
	@AnnoField(caption = "用户帐号")
	private String login;// 用户帐号
	@Column(name = "c_module", length = 50)
	@AnnoField(caption = "模块名")
	private String module;// 模块名
	/**
	 * TActionLog.clear filters on this field; a row with a null beginTime never satisfies the <=
	 * comparison, so clear keeps it.
	 */
	@Column(name = "c_begin")
	@Temporal(TemporalType.TIMESTAMP)
	@AnnoField(caption = "开始时间")
	private Date beginTime;// 开始时间
	@Column(name = "c_end")
	@Temporal(TemporalType.TIMESTAMP)
	@AnnoField(caption = "结束时间")
	private Date endTime;// 结束时间
	@Column(name = "c_syntax", length = 4000)
	@AnnoField(caption = "语句")
	private String syntax;// 语句
	@Column(name = "c_type", length = 1)
	@AnnoField(caption = "语句类型")
	private int syntaxType = EQueryType.EJB_QL.value();// 语句类型

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getSyntax() {
		return syntax;
	}

	public void setSyntax(String syntax) {
		this.syntax = syntax;
	}

	/**
	 * Maps the stored code back by scanning EQueryType values; a code that no constant carries
	 * yields NONE instead of an exception.
	 */
	public EQueryType getSyntaxType() {
		for (EQueryType e : EQueryType.values()) {
			if (e.value() == syntaxType)
				return e;
		}
		return EQueryType.NONE;
	}

	/**
	 * Stores only the code, so a null argument throws NullPointerException.
	 */
	public void setSyntaxType(EQueryType syntaxType) {
		this.syntaxType = syntaxType.value();
	}

}
