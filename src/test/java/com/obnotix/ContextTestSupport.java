/*
 * Base class for Spring integration tests that load the application context and run the setup
 * service's init before each test. It also offers helpers for building login requests, hashing
 * text with MD5, running work in a transaction and polling for asynchronous results.
 */
package com.obnotix;

import static org.junit.jupiter.api.Assertions.fail;

import com.obnotix.common.config.service.ISetupSystemService;
import com.obnotix.core.commons.ClientInfo;
import com.obnotix.utils.security.MD5;

import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 测试基类：使用程序自己的上下文配置（内存数据库），每个测试前执行首次运行初始化（已有数据时跳过）。
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
public abstract class ContextTestSupport {

	@Autowired
	protected ISetupSystemService setupSystemService;

	@Autowired
	private PlatformTransactionManager transactionManager;

	@BeforeEach
	void seed() {
		setupSystemService.init();
	}

	/** 登录请求：本机客户端，新的会话号。 */
	protected static ClientInfo client(String userName, String password) {
		ClientInfo ci = new ClientInfo();
		ci.setUserName(userName);
		ci.setPassword(password);
		ci.setClient("127.0.0.1");
		// A random session id gives every request its own session.
		ci.setSessionId(UUID.randomUUID().toString());
		return ci;
	}

	protected static String md5(String text) {
		return new MD5().getMD5ofStr(text);
	}

	/** 在一个事务中执行，用于读取延迟加载的关联。 */
	protected <R> R inTx(Supplier<R> work) {
		// TransactionTemplate commits on a normal return. If work throws an unchecked exception,
		// it rolls back and the exception propagates to the caller.
		return new TransactionTemplate(transactionManager).execute(status -> work.get());
	}

	/** 等待经日志队列异步写入的结果，最多10秒。 */
	protected static void await(String what, BooleanSupplier condition) {
		// Polls every 50 ms. The deadline is checked only between evaluations, so a slow condition
		// can run somewhat past 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("等待超时：" + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and keeps polling; the deadline still ends the wait.
				Thread.currentThread().interrupt();
			}
		}
	}
}
