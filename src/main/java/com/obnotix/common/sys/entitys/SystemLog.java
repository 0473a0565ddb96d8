/*
 * Holds the fields shared by the log entities: log time, comment, operator name and id, and client
 * address. As a mapped superclass it has no table of its own; each subclass entity maps these
 * columns into its own table.
 */
package com.obnotix.common.sys.entitys;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@AnnoEntity(caption = "系统日志")
@MappedSuperclass
public abstract class SystemLog extends LongIdEntity {
	@Column(name = "c_logTime")
	@AnnoField(caption = "记录时间")
	@Temporal(TemporalType.TIMESTAMP)
	private Date logTime;// 记录时间
	@Lob
	@Column(name = "c_comment")
	@AnnoField(caption = "备注")
	private String comment;// 备注
	/**
	 * operator and userid are both required, so a log with either left null is rejected on
	 * persist.
	 */
	@Column(length = 255, nullable = false)
	@AnnoField(caption = "操作者名称")
	private String operator; // 操作者名称
	@Column(length = 255, nullable = false)
	@AnnoField(caption = "操作者id")
	private String userid;

	/**
	 * Holds at most 16 characters, enough for a dotted IPv4 address of up to 15.
	 */
	@Column(name = "c_client", length = 16)
	@AnnoField(caption = "操作者所用的IP地址")
	private String client;// 操作者所用的IP地址

	public Date getLogTime() {
		return logTime;
	}

	public String getOperator() {
		return operator;
	}

	public String getClient() {
		return client;
	}

	public String getComment() {
		return comment;
	}

	public void setLogTime(Date logTime) {
		this.logTime = logTime;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
