/*
 * JPA entity on T_SEO_CONFIG with no columns of its own, so each row holds only the inherited
 * 32-character id.
 */
package com.obnotix.energy.seo.entity;

import com.obnotix.core.entity.StringIdEntity;
import com.obnotix.core.entity.annotations.AnnoEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * SEO配置
 */
@Entity
@Table(name = "T_SEO_CONFIG")
@AnnoEntity(caption = "SEO配置")
public class SeoConfig extends StringIdEntity {

	private static final long serialVersionUID = 1L;

	public SeoConfig() {
	}
}
