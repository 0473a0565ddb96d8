/*
 * Reads annotations from a class or its nearest annotated superclass, so a runtime subclass such
 * as a Hibernate proxy answers with its entity class's values.
 */
package com.obnotix.core.commons;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import javax.persistence.Entity;

/**
 * 实体类信息。代理子类（如Hibernate代理）按其父类的注解处理。
 */
public class EntityHelper {

	/** JPQL中的实体名：@Entity的name，未指定时为类的简单名。 */
	public static String getEntityName(Class<?> entityClass) {
		// A proxy of Article walks up to Article, whose @Entity has no name, and so gives
		// "Article".
		for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
			Entity entity = c.getAnnotation(Entity.class);
			if (entity != null)
				return entity.name().length() > 0 ? entity.name() : c.getSimpleName();
		}
		// When no class in the chain has @Entity, this falls back to the given class's own simple
		// name.
		return entityClass.getSimpleName();
	}

	/** 读取类上注解的属性值；类上没有该注解或注解没有该属性时返回null。 */
	public static Object getEntityProperty(Class<?> entityClass, Class<? extends Annotation> annotationClass,
			String propertyName) {
		for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
			Annotation ann = c.getAnnotation(annotationClass);
			if (ann != null) {
				try {
					// Example: (Member.class, AnnoEntity.class, "isWriteLog") returns
					// Boolean.FALSE.
					Method m = annotationClass.getMethod(propertyName);
					return m.invoke(ann);
				} catch (NoSuchMethodException e) {
					return null;
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return null;
	}
}
