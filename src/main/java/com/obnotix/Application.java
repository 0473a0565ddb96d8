/*
 * Builds the Spring context from applicationContext.xml on the classpath, runs first-run setup,
 * then prints how many users, roles and resources exist. The context closes when main returns.
 */
package com.obnotix;

import com.obnotix.common.config.service.ISetupSystemService;
import com.obnotix.rbac.interfaces.IResourceService;
import com.obnotix.rbac.interfaces.IRoleService;
import com.obnotix.rbac.interfaces.IUserService;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 启动：创建应用上下文，执行首次运行初始化（已有数据时跳过），报告已启动。
 */
public class Application {

	public static void main(String[] args) {
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml")) {
			// Setup runs before the counts are read, so the printed numbers include whatever init
			// has written.
			context.getBean(ISetupSystemService.class).init();
			System.out.println("系统已启动：用户 " + context.getBean(IUserService.class).getCount() + "，角色 "
					+ context.getBean(IRoleService.class).getCount() + "，资源 "
					+ context.getBean(IResourceService.class).getCount());
		}
	}
}
