/*
 * Controllers for the scanner in one package. One has a class mapping and methods with explicit,
 * partial or absent ACL attributes. PlainController has no class mapping and is still kept. The
 * last three classes are skipped by the scan.
 */
package com.obnotix.acl.web;

import com.obnotix.core.enums.EAclLevel;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 调用者的输入：供AclTools扫描的控制器。
 */
@Controller
@RequestMapping(value = "/acltest/", subsystem = "测试子系统", description = "测试控制器")
public class AclTestController {

	@RequestMapping(value = "/list", description = "列表", aclLevel = EAclLevel.WHITE)
	public void list() {
	}

	@RequestMapping(description = "查看", aclLevel = EAclLevel.SESSION)
	public void view() {
	}

	@RequestMapping(aclLevel = EAclLevel.BLACK)
	public void remove() {
	}

	@RequestMapping
	public void export() {
	}

	/**
	 * Unmapped, so the scan leaves it out of the method list.
	 */
	public void helper() {
	}
}

/** 类上没有@RequestMapping */
@Controller
class PlainController {

	@RequestMapping("open")
	public void open() {
	}
}

/** 不是控制器 */
class NotAController {

	@RequestMapping
	public void list() {
	}
}

/** 没有映射的方法 */
@Controller
class EmptyController {

	public void list() {
	}
}

/**
 * Excluded from the scan even though it is an annotated controller with a mapped method.
 */
@Controller
abstract class AbstractController {

	@RequestMapping
	public void list() {
	}
}
