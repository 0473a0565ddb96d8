/*
 * Describes one column of a table, view or procedure result set: its name, label, SQL type code
 * and name, Java class name, display size, precision, nullability and remarks. Each row belongs to
 * one Metadata through the metadata_id foreign key held on this side, and only refresh cascades to
 * that Metadata. The accessors store and return values without any checks.
 */
package com.obnotix.common.metadata.domain;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * 元数据-字段信息(表、视图、存储过程结果集的列)
 */
@Entity
@Table(name = "T_PZ_METADATA_COLUMN")
public class Columns extends LongIdEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 所属元数据，维护端
	 */
	@AnnoField(caption = "所属元数据")
	@ManyToOne(cascade = CascadeType.REFRESH)
	@JoinColumn(name = "metadata_id")
	private Metadata metadata;

	@AnnoField(caption = "字段名")
	@Column(name = "c_columnName", length = 255)
	@Size(max = 255)
	private String columnName;

	@AnnoField(caption = "字段标签")
	@Column(name = "c_columnLabel", length = 255)
	@Size(max = 255)
	private String columnLabel;

	/**
	 * java.sql.Types
	 */
	@AnnoField(caption = "SQL类型")
	@Column(name = "c_columnType")
	private int columnType;

	/**
	 * Limited to 100 characters, which is shorter than the other text columns here.
	 */
	@AnnoField(caption = "类型名称")
	@Column(name = "c_columnTypeName", length = 100)
	@Size(max = 100)
	private String columnTypeName;

	/**
	 * The class name is held as text, so reading it never loads the class.
	 */
	@AnnoField(caption = "Java类名")
	@Column(name = "c_columnClassName", length = 255)
	@Size(max = 255)
	private String columnClassName;

	/**
	 * Primitive numbers such as this one and precision read as 0 when never set.
	 */
	@AnnoField(caption = "显示宽度")
	@Column(name = "c_displaySize")
	private int columnDisplaySize;

	@AnnoField(caption = "精度")
	@Column(name = "c_precision")
	private int precision;

	/**
	 * A primitive boolean, so a column whose nullability was never recorded reads as not nullable.
	 */
	@AnnoField(caption = "可否为空")
	@Column(name = "c_nullable")
	private boolean nullable;

	@AnnoField(caption = "备注")
	@Column(name = "c_remarks", length = 255)
	@Size(max = 255)
	private String remarks;

	/**
	 * Every text field starts null, the numbers start at 0, and nullable starts false.
	 */
	public Columns() {
		super();
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnLabel() {
		return columnLabel;
	}

	public void setColumnLabel(String columnLabel) {
		this.columnLabel = columnLabel;
	}

	public int getColumnType() {
		return columnType;
	}

	/**
	 * Takes a java.sql.Types constant, for example Types.VARCHAR, which is 12. Other ints are
	 * stored without a check.
	 */
	public void setColumnType(int columnType) {
		this.columnType = columnType;
	}

	public String getColumnTypeName() {
		return columnTypeName;
	}

	public void setColumnTypeName(String columnTypeName) {
		this.columnTypeName = columnTypeName;
	}

	public String getColumnClassName() {
		return columnClassName;
	}

	public void setColumnClassName(String columnClassName) {
		this.columnClassName = columnClassName;
	}

	public int getColumnDisplaySize() {
		return columnDisplaySize;
	}

	public void setColumnDisplaySize(int columnDisplaySize) {
		this.columnDisplaySize = columnDisplaySize;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
