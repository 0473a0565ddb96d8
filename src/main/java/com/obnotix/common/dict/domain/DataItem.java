package com.obnotix.common.dict.domain;

import com.obnotix.core.entity.LongIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.Size;

	/** 
	 * <p>
	 * 数据字典实体
	 * </p>
	 */
	@Entity
	@Table(name = "T_DICT_DataDictItem")
	public class DataItem extends LongIdEntity {
		private static final long serialVersionUID = -5505105714423795912L;

		@Column(length = 128)
		@Size(max = 128)
		private String name;

		@Column(length = 256)
		@Size(max = 256)
		private String stringValue;

		@Column(length = 128)
		private Class valueType;

		private boolean jpaPO; // 是否实现JpaPO接口

		
		@Column(length = 128)
		@Size(max = 128)
		private String note;

		
		public DataItem() {
		}


		/**
		 * note is not set here and stays null until setNote is called.
		 */
		public DataItem(String name,String stringValue, Class valueType, boolean isJpaPO) {
			super();
			this.valueType = valueType;
			this.jpaPO = isJpaPO;
			this.name = name;
			this.stringValue = stringValue;

		}

		/**
		 * @return the valueType
		 */
		public Class getValueType() {
			return valueType;
		}

		/**
		 * @param valueType
		 *            the valueType to set
		 */
		public void setValueType(Class valueType) {
			this.valueType = valueType;
		}

		/**
		 * @return the jpaPO
		 */
		public boolean isJpaPO() {
			return jpaPO;
		}

		/**
		 * @param jpaPO
		 *            the jpaPO to set
		 */
		public void setJpaPO(boolean jpaPO) {
			this.jpaPO = jpaPO;
		}


		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}


		/**
		 * @param name
		 *            the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}



		/**
		 * @return the stringValue
		 */
		public String getStringValue() {
			return stringValue;
		}


		/**
		 * @param stringValue
		 *            the stringValue to set
		 */
		public void setStringValue(String stringValue) {
			this.stringValue = stringValue;
		}


		public String getNote() {
			return note;
		}


		public void setNote(String note) {
			this.note = note;
		}

	}
