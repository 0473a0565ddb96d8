/*
 * Runtime-retained field annotation; caption is required and dictname is empty unless given, as it
 * is on Resource.type with ZDY_ZYLB.
 */
package com.obnotix.core.entity.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段说明：中文名称，以及对应的数据字典名称。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AnnoField {

	String caption();

	String dictname() default "";
}
