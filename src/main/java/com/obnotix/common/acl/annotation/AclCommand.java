package com.obnotix.common.acl.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 此注解用来标注Action类里面的方法（权限控制时会使用）.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Inherited
public @interface AclCommand {
    /**
     * 方法功能描述.
     * @return 返回方法功能描述
     */
    String description() default "no description";

    /**
     * 是否为单独控制，如果为true子管理员需要单独赋予权限.
     * @return 方法是否为单独控制
     */
    boolean single() default false;
}
