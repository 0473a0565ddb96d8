/*
 * Reads a properties file from the classpath once into a lazily built singleton. Lookups check
 * system properties first, then the file. Class initialization builds the singleton at once,
 * because the __WORK_PATH initializer calls getAppInfo, so the constructor runs while the statics
 * are still being set. The work path and the dictionary queries are fixed at that point, while
 * other settings are looked up on each call.
 */
package com.obnotix.core.commons;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 系统设置。第一次使用时从类路径读取设置文件(UTF-8)，默认app.properties，
 * 系统属性app.config可指定其它文件；同名的系统属性优先于文件中的设置。
 */
public class AppInfo {

	/**
	 * Declared above __WORK_PATH so the logger is set before the constructor can log a missing
	 * file.
	 */
	private static final Log logger = LogFactory.getLog(AppInfo.class);

	public static final String DEFAULT_CONFIG = "app.properties";
	public static final String CONFIG_PROPERTY = "app.config";
	public static final String WORK_PATH_KEY = "app.workpath";
	public static final String DEFAULT_WORK_PATH = "./work/";
	/** 用户、会员用户密码重置后的密码。 */
	public static final String RESET_PASSWORD_KEY = "user.resetPassword";

	/** 字典查询语句在设置文件中的键前缀，getDictSettings()以去掉前缀的GA、GB、ZDY、SQL为键。 */
	private static final String DICT_PREFIX = "dict.";
	/**
	 * Must stay above __WORK_PATH, because the constructor loops over this array and it would
	 * still be null if declared later.
	 */
	private static final String[] DICT_KEYS = { "GA", "GB", "ZDY", "SQL" };

	private static AppInfo appInfo;

	/** 工作目录：绝对路径，以文件分隔符结尾。 */
	public static String __WORK_PATH = workPath(getAppInfo().getSetting(WORK_PATH_KEY));

	private final Properties settings = new Properties();
	private final Map<String, String> dictSettings;

	private AppInfo() {
		String config = System.getProperty(CONFIG_PROPERTY);
		if (config == null || config.trim().length() == 0)
			config = DEFAULT_CONFIG;
		config = config.trim();
		// Class loader resource names take no leading slash, so "/conf/app.properties" becomes
		// "conf/app.properties".
		if (config.startsWith("/"))
			config = config.substring(1);
		InputStream in = classLoader().getResourceAsStream(config);
		if (in == null) {
			logger.warn("没有找到设置文件：" + config);
		} else {
			// The UTF-8 reader lets the file hold non-Latin text directly, whereas the InputStream
			// form of Properties.load reads ISO-8859-1.
			try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				settings.load(reader);
			} catch (IOException e) {
				// A read failure escapes the static initializer, so the first use of AppInfo fails
				// with ExceptionInInitializerError.
				throw new IllegalStateException("读取设置文件" + config + "失败", e);
			}
		}
		// Each of GA, GB, ZDY and SQL gets an entry even when unset, in which case the value is
		// null. Because the map is fixed here, system properties set later do not change it.
		Map<String, String> dict = new HashMap<String, String>();
		for (String key : DICT_KEYS)
			dict.put(key, getSetting(DICT_PREFIX + key));
		dictSettings = Collections.unmodifiableMap(dict);
	}

	public static synchronized AppInfo getAppInfo() {
		if (appInfo == null)
			appInfo = new AppInfo();
		return appInfo;
	}

	/** 没有该设置时返回null。 */
	public String getSetting(String key) {
		// For example, -Duser.resetPassword=x overrides the file value on every call, even if the
		// property is set after startup.
		String value = System.getProperty(key);
		return value != null ? value : settings.getProperty(key);
	}

	/** 字典查询语句：GA、GB、ZDY、SQL。 */
	public Map<String, String> getDictSettings() {
		return dictSettings;
	}

	private static String workPath(String path) {
		if (path == null || path.trim().length() == 0)
			path = DEFAULT_WORK_PATH;
		// With working directory /opt/app, the default "./work/" becomes "/opt/app/work/" once
		// normalize drops the dot.
		String abs = new File(path.trim()).toPath().toAbsolutePath().normalize().toString();
		return abs.endsWith(File.separator) ? abs : abs + File.separator;
	}

	private static ClassLoader classLoader() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return cl != null ? cl : AppInfo.class.getClassLoader();
	}
}
