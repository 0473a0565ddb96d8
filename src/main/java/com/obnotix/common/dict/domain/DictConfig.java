/*
 * Persistent entity in table T_DICT_CONFIG that names a custom dictionary and stores the SQL text
 * defining it, plus a note.
 */
package com.obnotix.common.dict.domain;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.Size;

/**
 * The unique constraint on dictName means the database rejects a second configuration that uses an
 * existing dictionary name.
 */
@Entity
@Table(name = "T_DICT_CONFIG", uniqueConstraints = @UniqueConstraint(columnNames = "dictName") 
)
@AnnoEntity(caption = "业务相关字典配置")
public class DictConfig extends LongIdEntity {

	/**
	 *  <p> 自定义字典的名称，例如工单状态字典 ,单独标识一个字典
	 */
	@Column(name = "dictName", length = 50)
	@AnnoField(caption = "自定义字典的名称")
	@Size(max = 50)
	String dictName;

	
	/**
	 * <p> 自定义字典的SQL  </p>
	 */
	@Column(name = "customSql", length = 1000)
	@AnnoField(caption = "自定义字典的SQL")
	@Size(max = 1000)
	String customSql;
	
	
	
	@Column(name = "note", length = 200)
	@AnnoField(caption = "注释")
	@Size(max = 200)
	String note;



	public String getDictName() {
		return dictName;
	}



	public void setDictName(String dictName) {
		this.dictName = dictName;
	}



	public String getCustomSql() {
		return customSql;
	}



	public void setCustomSql(String customSql) {
		this.customSql = customSql;
	}



	public String getNote() {
		return note;
	}



	public void setNote(String note) {
		this.note = note;
	}

	
}
