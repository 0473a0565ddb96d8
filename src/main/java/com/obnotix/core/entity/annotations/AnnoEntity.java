/*
 * Runtime-retained type annotation, so it can be read by reflection; caption is required and data
 * logging stays off unless isWriteLog = true.
 */
package com.obnotix.core.entity.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体说明：中文名称，以及是否记录数据日志。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AnnoEntity {

	String caption();

	boolean isWriteLog() default false;
}
