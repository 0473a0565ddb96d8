/*
 * Provides two reflection helpers. One collects the instance fields of a class hierarchy. The
 * other lists class names in a package by scanning every resource a class loader reports for the
 * package path, whether a directory on disk or a jar file. Names go into an insertion-ordered set,
 * so a class found in two locations is listed once, and I/O and URI failures are wrapped in
 * RuntimeException.
 */
package com.obnotix.utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 反射工具。
 */
public class Reflections {

	/** 类及其各级父类声明的非静态字段，子类的在前。 */
	public static List<Field> getAllFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// Stops before Object, so for B extends A the list holds B's fields and then A's. Static
		// and compiler-generated fields are skipped.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic())
					fields.add(f);
		return fields;
	}

	/**
	 * 类路径（目录和jar）上包pack中的类的全名；recursive为true时包含子包。
	 */
	public static List<String> getAllClassesByPack(String pack, boolean recursive) {
		String packName = pack.trim();
		// com.x.y becomes com/x/y, the resource path form that getResources expects.
		String path = packName.replace('.', '/');
		Set<String> names = new LinkedHashSet<String>();
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null)
			cl = Reflections.class.getClassLoader();
		try {
			// Each classpath root containing the package contributes one URL; protocols other than
			// file and jar are ignored.
			Enumeration<URL> urls = cl.getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					findInDirectory(new File(url.toURI()), packName, recursive, names);
				} else if ("jar".equals(url.getProtocol())) {
					// Opens the jar URL only to learn which jar file holds the package, then
					// filters that file's entries by name.
					URL jarUrl = ((JarURLConnection) url.openConnection()).getJarFileURL();
					try (JarFile jar = new JarFile(new File(jarUrl.toURI()))) {
						findInJar(jar, path, recursive, names);
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("扫描包" + pack + "失败", e);
		} catch (URISyntaxException e) {
			throw new RuntimeException("扫描包" + pack + "失败", e);
		}
		return new ArrayList<String>(names);
	}

	private static void findInDirectory(File dir, String packName, boolean recursive, Set<String> names) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		// Sorting makes directory results come out in file-name order.
		Arrays.sort(files);
		for (File f : files) {
			String name = f.getName();
			if (f.isDirectory()) {
				if (recursive)
					findInDirectory(f, packName.length() == 0 ? name : packName + "." + name, true, names);
			} else if (isClassFile(name)) {
				String simple = name.substring(0, name.length() - ".class".length());
				names.add(packName.length() == 0 ? simple : packName + "." + simple);
			}
		}
	}

	private static void findInJar(JarFile jar, String path, boolean recursive, Set<String> names) {
		// The trailing slash keeps package a.b from matching entries of a.bc.
		String prefix = path.length() == 0 ? "" : path + "/";
		Enumeration<JarEntry> entries = jar.entries();
		while (entries.hasMoreElements()) {
			String name = entries.nextElement().getName();
			if (!name.startsWith(prefix) || !isClassFile(name))
				continue;
			String rest = name.substring(prefix.length());
			// Without recursion, any slash after the prefix marks a subpackage. With prefix
			// com/x/, com/x/A.class is kept but com/x/y/B.class is not.
			if (!recursive && rest.indexOf('/') >= 0)
				continue;
			// Names come from the full entry path, so com/x/A.class gives com.x.A.
			names.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
		}
	}

	/** 跳过package-info、module-info等非类文件。 */
	private static boolean isClassFile(String name) {
		// Nested classes such as Outer$Inner.class are kept, since only a hyphen is excluded.
		return name.endsWith(".class") && name.indexOf('-') < 0;
	}
}
