/*
 * Maps a data change record to t_rz_data_log. On top of the shared SystemLog fields it stores the
 * account, module, operation time, a one-character action type, and the old and new data as large
 * text. The named query TDataLog.clear deletes records whose datetime is at or before :datetime.
 */
package com.obnotix.common.sys.entitys;

import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "t_rz_data_log")
@NamedQueries(@NamedQuery(name = "TDataLog.clear", query = "delete FROM TDataLog t WHERE t.datetime <= :datetime"))
@AnnoEntity(caption = "数据日志")
public class TDataLog extends SystemLog {
	public static final long serialVersionUID = 99000002L;
	@Column(name = "c_login", length = 60, nullable = false)
	@AnnoField(caption = "用户帐号")
	private String login;// 用户帐号
	@Column(name = "c_module", length = 50)
	@AnnoField(caption = "模块名")
	private String module;// 模块名
	/**
	 * Separate from the inherited logTime; only this field drives TDataLog.clear, and rows where
	 * it is null are never deleted by it.
	 */
	@Column(name = "c_datetime")
	@Temporal(TemporalType.TIMESTAMP)
	@AnnoField(caption = "操作时间")
	private Date datetime;// 操作时间
	/**
	 * Required, and at most one character long.
	 */
	@Column(name = "c_action", length = 1, nullable = false)
	@AnnoField(caption = "操作类型")
	private String actionType;// 操作类型
	/**
	 * Lob columns, so the before and after snapshots carry no length limit like the other string
	 * columns.
	 */
	@Column(name = "c_old_data")
	@AnnoField(caption = "原数据")
	@Lob
	private String oldData;// 原数据
	@Column(name = "c_new_data")
	@AnnoField(caption = "新数据")
	@Lob
	private String newData;// 新数据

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

	public Date getDatetime() {
		return datetime;
	}

	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getOldData() {
		return oldData;
	}

	public void setOldData(String oldData) {
		this.oldData = oldData;
	}

	public String getNewData() {
		return newData;
	}

	public void setNewData(String newData) {
		this.newData = newData;
	}

}
