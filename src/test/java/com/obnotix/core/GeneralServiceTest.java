package com.obnotix.core;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.ContextTestSupport;
import com.obnotix.common.dict.domain.DictGB;
import com.obnotix.common.dict.service.IDictGBService;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.interfaces.IResourceService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 通用服务和树形服务的规则：保存、查找、删除、计数、唯一性，树节点的depth、parentids和下级。
 */
class GeneralServiceTest extends ContextTestSupport {

	@Autowired
	IDictGBService dictGBService;
	@Autowired
	IResourceService resourceService;

	@Test
	void saveFindUniqueCountAndDelete() {
		String dm = UUID.randomUUID().toString().substring(0, 8);
		long count = dictGBService.getCount();
		DictGB gb = new DictGB();
		gb.setZDLB("GB_TEST");
		gb.setDM(dm);
		gb.setMC("新建");
		dictGBService.save(gb);
		assertNotNull(gb.getId(), "保存后主键留在传入的对象上");
		assertEquals(count + 1, dictGBService.getCount());

		gb.setMC("修改");
		dictGBService.save(gb);
		assertEquals("修改", dictGBService.findById(gb.getId()).getMC());
		assertEquals(count + 1, dictGBService.getCount(), "游离对象合并而不是新增");

		DictGB other = new DictGB();
		other.setDM(dm);
		assertTrue(dictGBService.isUnique(gb, "DM"), "不与自身比较");
		assertFalse(dictGBService.isUnique(other, "DM"));
		assertEquals(1, dictGBService.query("SELECT e FROM DictGB e WHERE e.DM='" + dm + "'").size());

		assertNull(dictGBService.findById(-1L));
	}

	@Test
	void saveNodeKeepsDepthParentidsAndChildren() {
		Resource root = node("根", null);
		Resource child = node("下级", root);
		Resource grandchild = node("再下级", child);

		assertEquals(Arrays.asList(root.getId(), child.getId(), grandchild.getId()),
				resourceService.getParentIds(grandchild.getId()));
		Resource stored = resourceService.findById(grandchild.getId());
		assertEquals(2, stored.getDepth());
		assertEquals(root.getId() + "," + child.getId() + "," + grandchild.getId(), stored.getParentids());
		assertFalse(resourceService.findById(child.getId()).isLeaf());
		assertTrue(stored.isLeaf());

		List<Resource> children = resourceService.findChildrensByPid(root.getId());
		assertEquals(Arrays.asList(child), children);

		assertTrue(resourceService.deleteResourceByIds(root.getId()));
		assertNull(resourceService.findById(grandchild.getId()), "整棵子树被删除");
	}

	private Resource node(String name, Resource parent) {
		Resource resource = new Resource(1, name + UUID.randomUUID(), "02", true, true, "F", parent);
		return resourceService.saveNode(resource);
	}
}
