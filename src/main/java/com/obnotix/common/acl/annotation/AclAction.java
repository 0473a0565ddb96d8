package com.obnotix.common.acl.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 此注解用来标注Action类信息（权限控制时会使用）.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AclAction {

    /**
     * 类功能描述.
     * @return 返回类功能描述
     */
    String description() default "no description";
}
