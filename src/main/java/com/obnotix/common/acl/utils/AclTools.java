/*
 * Builds access-control resource descriptions by reflecting over controller classes. getAclClass
 * loads one class by name and turns its class-level and method-level RequestMapping annotations
 * into an AclClass holding AclMethod entries. getAclClasss first collects the classes named in
 * setting acl.default.action.class, then every class Reflections finds under the comma-separated
 * scan packages. Classes that cannot be loaded, are not controllers or have no mapped public
 * method yield null and are left out.
 */
package com.obnotix.common.acl.utils;

import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.core.commons.AppInfo;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.utils.Reflections;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

public class AclTools {


	/**
	 * 获取框架资源类对象
	 * 
	 * @param className
	 *            资源类名
	 * @return 返回框架资源类
	 * @throws BusinessException
	 */
	public static AclClass getAclClass(String className) throws BusinessException {
		AclClass aclClass = null;
		Controller aclController = null;
		RequestMapping class_requestMapping = null;
		RequestMapping method_requestMapping = null;
		try {
			// 得到类
			Class clazz = Thread.currentThread().getContextClassLoader()
					.loadClass(className);
			// Interfaces are skipped, but abstract classes only when their modifier bits equal
			// ABSTRACT alone or ABSTRACT plus exactly one access modifier.
			int rawModifiers = clazz.getModifiers();
			// 判断扫描范围
			if (clazz.isInterface() || rawModifiers == Modifier.ABSTRACT
					|| rawModifiers == (Modifier.ABSTRACT + Modifier.PUBLIC)
					|| rawModifiers == (Modifier.ABSTRACT + Modifier.PRIVATE)
					|| rawModifiers == (Modifier.ABSTRACT + Modifier.PROTECTED)) {
				return null;
			}

			Annotation[] anns = clazz.getAnnotations();
			if (anns != null) {
				for (Annotation ann : anns) {
					// Annotation instances are runtime proxies implementing the annotation
					// interface, so an assignability test against that interface finds them.
					if (Controller.class.isAssignableFrom(ann.getClass())) {
						aclController = (Controller) ann;
						break;
					}
				}
				for (Annotation ann : anns) {
					if (RequestMapping.class.isAssignableFrom(ann.getClass())) {
						class_requestMapping = (RequestMapping) ann;
						break;
					}
				}
			}
			// When no Controller annotation is present, aclClass is still null here, so the else
			// branch returns null.
			if (aclController != null) {// 是Controller类

				aclClass = new AclClass();
				if(class_requestMapping!=null){
					
					
					aclClass.setSubsystem(class_requestMapping.subsystem());
					aclClass.setName(class_requestMapping.description());
					// Only the first mapped path is kept, and an empty value array gives an empty
					// class URL.
					aclClass.setUrl(class_requestMapping.value().length>0?class_requestMapping.value()[0]:"");
				}else{
					// Without a class mapping the URL is empty, so the method URL is built from
					// an empty prefix.
					aclClass.setSubsystem("运营平台");
					aclClass.setUrl("");
					aclClass.setName("no description");
				}
				aclClass.setFullname(className);
				// 扫描所有public方法
				Method[] methods = clazz.getMethods();
				for (Method m : methods) {
					// 是否 添加了RequestMapping 注解
					if (m.isAnnotationPresent(RequestMapping.class)) {
						method_requestMapping = m
								.getAnnotation(RequestMapping.class);
					} else {
						continue;
					}
					// 构造框架资源方法
					AclMethod aclMethod = new AclMethod();
					aclMethod.setClassname(className);
					aclMethod.setName(m.getName());
					// The method URL is the class URL plus the method's first mapped path, or its
					// Java name if it has none, with double slashes collapsed. For example
					// "/user/" + "/list" gives "/user/list", and no class mapping with no method
					// path gives "list".
					aclMethod.setUrl(((aclClass.getUrl()!=null?aclClass.getUrl():"")+((method_requestMapping.value().length>0)?method_requestMapping.value()[0]:m.getName())).replaceAll("//", "/"));
					aclMethod.setSingle(true);//默认都是拦截的
					aclMethod.setDescription(method_requestMapping
							.description());
					aclMethod
							.setLevel(method_requestMapping.aclLevel());

					// getMethods also returns inherited public methods and every overload, so two
					// mapped methods sharing a name abort the whole scan with a BusinessException.
					if(aclClass.getAclClassByMethodName(m.getName())!=null){//已经存在相同的方法
						throw new BusinessException(aclMethod.getClassname()+"类--》方法："+aclMethod.getName()+"出现重复，请检查！");
					}
					// 设置方法
					aclClass.addMethod(aclMethod);

				}
			} else
				return aclClass;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		// Reached only for controllers, and a controller without any mapped public method is
		// dropped by returning null.
		if (aclClass.getAclMethods().size() > 0)
			return aclClass;
		else
			return null;
	}

	/**
	 * 获取系统资源列表
	 * 
	 * @param packs
	 *            需要扫描的包
	 * @return 返回系统框架内的资源对象列表
	 * @throws BusinessException
	 */
	public static List<AclClass> getAclClasss(String packs)
			throws BusinessException {

		List<AclClass> retlist = new ArrayList<AclClass>();
		if (packs == null || "".equals(packs)) {
			packs = AppInfo.getAppInfo().getSetting(
					"acl.default.scan.package");
		}
		// 首先获取默认的权限controller
		String acl_default_action_class = AppInfo.getAppInfo().getSetting(
				"acl.default.action.class");

		if (acl_default_action_class != null
				&& !"".equals(acl_default_action_class)) {
			String[] classNames = acl_default_action_class.split(",");
			if (classNames != null) {
				for (String className : classNames) {
					AclClass aclClass = AclTools.getAclClass(className);
					if (aclClass != null) {
						retlist.add(aclClass);
					}
				}
			}
		}

		if (packs == null || "".equals(packs)) {
			return retlist;
		}
		// For example "com.a,com.b" scans two packages, and their results are appended after the
		// default action classes already in the list.
		String[] packsarray = packs.split(",");
		if (packsarray == null) {
			return retlist;
		}

		for (String pack : packsarray) {

			// 1.获取所要扫描的包中的所有类对象
			List<String> classNames = Reflections.getAllClassesByPack(pack, true);

			for (String className : classNames) {
				AclClass aclClass = AclTools.getAclClass(className);
				if (aclClass != null) {
					retlist.add(aclClass);
				}
			}

		}

		return retlist;
	}
	
	public static List<AclClass> getAclClasss() throws BusinessException{
		return getAclClasss(null);
	}

	public static void main(String[] args) throws IllegalAccessException,
			InstantiationException, BusinessException {

		System.out.println(getAclClass("cn.misd.common.acl.utils.Test"));

	}

}
