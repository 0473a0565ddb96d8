/*
 * Entity for T_PZ_UPLOAD_FILE that adds no columns, so a row holds only what LongIdEntity maps.
 */
package com.obnotix.common.upload.domain;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 上传文件
 */
@Entity
@Table(name = "T_PZ_UPLOAD_FILE")
@AnnoEntity(caption = "上传文件")
public class UploadFile extends LongIdEntity {

	private static final long serialVersionUID = 1L;

	public UploadFile() {
	}
}
