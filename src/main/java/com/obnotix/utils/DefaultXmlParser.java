/*
 * Parses a data XML file once, lazily, and turns matched elements into objects by reflection.
 * Callers set the file and, optionally, the XPath root, then call getObject, getObjects or
 * getTreeObjects. Each of these selects elements with rootName/nodeName, builds an instance
 * through its no-arg constructor, and assigns each attribute to the field of the same name after
 * converting its text. The parsed Document is cached on the instance and dropped whenever the file
 * changes.
 */
package com.obnotix.utils;

import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.utils.converter.DataConverter;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 把XML数据文件读成对象，格式同SetupSystemService备份时写出的文件：
 * 每个对象一个元素，属性名为对象的字段名（含父类字段），属性值按字段类型转换后直接赋给字段；
 * 树形数据的子结点为嵌套的同名元素。对象所在的元素由rootName（XPath）下的元素名确定。
 */
public class DefaultXmlParser {

	private String xmlFile;
	private String rootName = "/*";
	private Document document;

	public DefaultXmlParser() {
	}

	public void setXmlFile(String xmlFile) {
		this.xmlFile = xmlFile;
		// Clears the cache so the next query parses the new file.
		this.document = null;
	}

	public String getXmlFile() {
		return xmlFile;
	}

	/** 对象元素所在结点的XPath，如"//dataset"。 */
	public void setRootName(String rootName) {
		this.rootName = rootName;
	}

	public String getRootName() {
		return rootName;
	}

	/** 第一个名为nodeName的元素对应的对象，没有时返回null。 */
	public Object getObject(String nodeName, Class<?> clazz) {
		List<Element> elements = elements(nodeName);
		return elements.isEmpty() ? null : toObject(elements.get(0), clazz);
	}

	/** 所有名为nodeName的元素对应的对象，按文件中的顺序。 */
	public <T> List<T> getObjects(String nodeName, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		for (Element e : elements(nodeName))
			list.add(toObject(e, clazz));
		return list;
	}

	/**
	 * 树形数据：返回所有结点的平铺列表，父结点在子结点之前；嵌套的同名元素为子结点，已设置其parent，
	 * 有子结点的结点leaf为false。clazz须为AbstractTreeEntity的子类。
	 */
	public <T> List<T> getTreeObjects(String nodeName, Class<T> clazz) {
		if (!AbstractTreeEntity.class.isAssignableFrom(clazz))
			throw new IllegalArgumentException(clazz.getName() + "不是树形实体");
		List<T> list = new ArrayList<T>();
		// Only top-level matches start trees; their nested elements are reached by addTree.
		for (Element e : elements(nodeName))
			addTree(e, null, clazz, list);
		return list;
	}

	/**
	 * Depth-first preorder: a node is added before its children. For <m><m/></m> the list is
	 * [outer, inner], and inner's parent is outer.
	 */
	private <T> void addTree(Element element, AbstractTreeEntity parent, Class<T> clazz, List<T> list) {
		T obj = toObject(element, clazz);
		AbstractTreeEntity node = (AbstractTreeEntity) obj;
		if (parent != null) {
			node.setParent(parent);
			// A parent is marked non-leaf only when a child appears; childless nodes keep whatever
			// leaf value the constructor or attributes gave them.
			parent.setLeaf(false);
		}
		list.add(obj);
		// Only direct child elements with the same tag name count as children; other elements and
		// text nodes are ignored.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(element.getNodeName()))
				addTree((Element) n, node, clazz, list);
	}

	private List<Element> elements(String nodeName) {
		List<Element> list = new ArrayList<Element>();
		try {
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
					.evaluate(rootName + "/" + nodeName, document(), XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++)
				list.add((Element) nodes.item(i));
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("XPath错误：" + rootName + "/" + nodeName, e);
		}
		return list;
	}

	private Document document() {
		if (document == null) {
			if (xmlFile == null)
				throw new IllegalStateException("没有设置XML文件");
			File file = new File(xmlFile);
			if (!file.isFile())
				throw new IllegalStateException("XML文件不存在：" + file.getAbsolutePath());
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Turns on the JAXP secure-processing feature and leaves entity references
				// unexpanded in the tree.
				dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				dbf.setExpandEntityReferences(false);
				document = dbf.newDocumentBuilder().parse(file);
			} catch (Exception e) {
				throw new IllegalStateException("读取XML文件" + file.getAbsolutePath() + "失败", e);
			}
		}
		return document;
	}

	private <T> T toObject(Element element, Class<T> clazz) {
		T obj;
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			// Allows a private or protected no-arg constructor; a class without one fails with
			// IllegalArgumentException.
			ctor.setAccessible(true);
			obj = ctor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("不能创建" + clazz.getName() + "的实例", e);
		}
		NamedNodeMap attrs = element.getAttributes();
		// Each attribute maps to its own field, so attribute order does not matter. An attribute
		// with no matching field aborts the whole object.
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);
			setField(obj, attr.getName(), attr.getValue());
		}
		return obj;
	}

	/** 字段在子类和父类中同名时，赋给子类的。 */
	private static void setField(Object obj, String name, String text) {
		Field field = null;
		// getAllFields lists subclass fields first, so the first name match is the most derived
		// one.
		for (Field f : Reflections.getAllFields(obj.getClass()))
			if (f.getName().equals(name)) {
				field = f;
				break;
			}
		if (field == null)
			throw new IllegalArgumentException(obj.getClass().getName() + "没有字段" + name);
		Class<?> type = field.getType();
		Object value;
		// Strings are kept verbatim, including surrounding spaces and empty text.
		if (type == String.class) {
			value = text;
		} else if (text.trim().length() == 0) {
			// 空值：包装类型设为null，基本类型保持默认值
			if (type.isPrimitive())
				return;
			// Blank text stores null in a wrapper or object field. For a primitive field, the
			// early return keeps its default, such as 0 or false.
			value = null;
		} else if (type == Class.class) {
			try {
				// Class-valued attributes are resolved by name and initialized through the context
				// loader.
				value = Class.forName(text.trim(), true, classLoader());
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException("字段" + name + "的类" + text + "不存在", e);
			}
		} else {
			// All other types go through DataConverter, which trims text, accepts several
			// spellings of true and maps enums by name.
			value = DataConverter.convertData(text, type);
		}
		try {
			// Needed for private fields. A value that is not assignable makes set throw
			// IllegalArgumentException directly.
			field.setAccessible(true);
			field.set(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("不能设置字段" + name, e);
		}
	}

	private static ClassLoader classLoader() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		// Falls back to this class's loader on threads that have no context loader.
		return cl != null ? cl : DefaultXmlParser.class.getClassLoader();
	}
}
