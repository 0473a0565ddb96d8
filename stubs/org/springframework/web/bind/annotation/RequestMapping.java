// Stand-in for the product maker's extended @RequestMapping (the original can't be had): it adds
// subsystem(), description() and aclLevel(), read by common/acl/utils/AclTools.java. spring-web is
// not a dependency of this project; this source root supplies the annotation instead.
package org.springframework.web.bind.annotation;

import com.obnotix.core.enums.EAclLevel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RequestMapping {

	/** 映射的路径 */
	String[] value() default {};

	/** 所属子系统 */
	String subsystem() default "";

	/** 说明 */
	String description() default "no description";

	/** 访问控制级别 */
	EAclLevel aclLevel() default EAclLevel.RESTRICTE;
}
