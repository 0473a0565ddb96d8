/*
 * Controller whose two overloaded find mappings must make the ACL scan fail.
 */
package com.obnotix.acl.dup;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 调用者的输入：两个同名的映射方法。
 */
@Controller
public class DuplicateController {

	@RequestMapping
	public void find() {
	}

	@RequestMapping
	public void find(String name) {
	}
}
