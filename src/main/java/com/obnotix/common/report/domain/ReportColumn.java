/*
 * Describes one output column of a report: the column name used in the SELECT list that
 * Report.getSql builds, and the heading text shown for it.
 */
package com.obnotix.common.report.domain;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 用于存储报表列信息的实体。
 */
@Entity
@Table(name="T_PZ_REPORT_COLUMN")
public class ReportColumn extends LongIdEntity{
	
	@Column(name="c_name",length=255)
	@AnnoField(caption = "名称")
	private String name; //列名称。
	
	@Column(name="c_head",length=255)
	@AnnoField(caption = "列表头名称")
	private String head; //列头名称。
	
	@AnnoField(caption = "所属报表")
	@ManyToOne(optional=false)
	private Report report;
	
	public ReportColumn(){}//无参数构造函数

	/**
	 * 带名称参数的构造函数。
	 * @param name 列名称。
	 */
	public ReportColumn(String name){
		// The heading defaults to the column name until the two-argument constructor or setHead
		// changes it.
		this.name = name;
		this.head = name;
	}
	
	/**
	 * 带名称和头名称参数的构造函数。
	 * @param name 列名称。
	 * @param head 头名称。
	 */
	public ReportColumn(String name,String head){
		this(name);
		this.head = head;
	}
	
	public String getName() {
		// Upper-cases the stored name, so "amount" is read back as "AMOUNT", both in the generated
		// SELECT list and in Report.getReportColumnByName; a null name stays null.
		return name!=null?name.toUpperCase():name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}


}
