/*
 * Tests the generic service layer through the dictionary and resource services. save sets the id
 * on the passed object and merges on a second save, and isUnique skips the entity itself. findById
 * gives null for an unknown id, and tree saves keep depth, parentids and leaf flags. Filter and
 * paging methods are reached through target(), the implementation behind the proxy, inside inTx.
 * Dictionary groups use random codes so rows from other tests never match the filters.
 */
package com.obnotix.core;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.ContextTestSupport;
import com.obnotix.common.dict.domain.DictGA;
import com.obnotix.common.dict.domain.DictGB;
import com.obnotix.common.dict.service.IDictGAService;
import com.obnotix.common.dict.service.IDictGBService;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.query.PropertyFilter.MatchType;
import com.obnotix.core.service.impl.GeneralServiceImpl;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.interfaces.IResourceService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;

/**
 * 通用服务和树形服务的规则：保存、查找、删除、计数、唯一性、过滤分页，树节点的depth、parentids和下级。
 * 过滤和分页只在实现类上，不在远程接口上，所以在事务中直接调用实现。
 */
class GeneralServiceTest extends ContextTestSupport {

	@Autowired
	IDictGBService dictGBService;
	@Autowired
	IResourceService resourceService;
	@Autowired
	IDictGAService dictGAService;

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
		// query takes a JPQL string; the random dm matches only the row saved above.
		assertEquals(1, dictGBService.query("SELECT e FROM DictGB e WHERE e.DM='" + dm + "'").size());

		assertNull(dictGBService.findById(-1L));
	}

	@Test
	void saveNodeKeepsDepthParentidsAndChildren() {
		// The three nodes form a chain: root at depth 0, child at 1 and grandchild at 2.
		Resource root = node("根", null);
		Resource child = node("下级", root);
		Resource grandchild = node("再下级", child);

		assertEquals(Arrays.asList(root.getId(), child.getId(), grandchild.getId()),
				resourceService.getParentIds(grandchild.getId()));
		Resource stored = resourceService.findById(grandchild.getId());
		assertEquals(2, stored.getDepth());
		// parentids joins the ids from the root down to the node itself with commas, so ids 1, 2
		// and 3 give "1,2,3".
		assertEquals(root.getId() + "," + child.getId() + "," + grandchild.getId(), stored.getParentids());
		assertFalse(resourceService.findById(child.getId()).isLeaf());
		assertTrue(stored.isLeaf());

		List<Resource> children = resourceService.findChildrensByPid(root.getId());
		assertEquals(Arrays.asList(child), children);

		// Deleting the root also deletes its descendants.
		assertTrue(resourceService.deleteResourceByIds(root.getId()));
		assertNull(resourceService.findById(grandchild.getId()), "整棵子树被删除");
	}

	/**
	 * Saves n GA entries with codes "01" to "0n" and MC alternating "odd" and "even", then reads
	 * the group back ordered by DM. The "0"+i codes sort correctly only while n is below 10.
	 */
	private List<DictGA> entries(String zdlb, int n) {
		for (int i = 1; i <= n; i++) {
			DictGA d = new DictGA();
			d.setZDLB(zdlb);
			d.setDM("0" + i);
			d.setMC(i % 2 == 0 ? "even" : "odd");
			dictGAService.save(d);
		}
		return dictGAService.query("SELECT e FROM DictGA e WHERE e.ZDLB = '" + zdlb + "' ORDER BY e.DM");
	}

	/**
	 * Returns the implementation behind the dictGAService proxy, which holds findByFilters and
	 * findPagesByFilters.
	 */
	@SuppressWarnings("unchecked")
	private GeneralServiceImpl<DictGA, ?> target() {
		return (GeneralServiceImpl<DictGA, ?>) AopTestUtils.getTargetObject(dictGAService);
	}

	@Test
	void deleteByIdRemovesTheEntityAndSkipsAnUnknownId() {
		DictGA d = entries("GA_" + UUID.randomUUID(), 1).get(0);
		long count = dictGAService.getCount();
		dictGAService.deleteById(d.getId());
		// An unknown id is passed over without error, and the count drops by exactly one.
		dictGAService.deleteById(-1L);
		assertNull(dictGAService.findById(d.getId()));
		assertEquals(count - 1, dictGAService.getCount());
	}

	@Test
	void filtersAndPagesSelectEntities() {
		String zdlb = "GA_" + UUID.randomUUID();
		List<DictGA> all = entries(zdlb, 5);
		// The two EQ filters must both hold: of entries 01 to 05, MC is "odd" for 01, 03 and 05.
		List<DictGA> odd = inTx(() -> target().findByFilters(ListPropertyFilter.getInstance()
				.addFilter("ZDLB", zdlb, MatchType.EQ).addFilter("MC", "odd", MatchType.EQ)));
		assertEquals(List.of("01", "03", "05"), odd.stream().map(DictGA::getDM).sorted().collect(Collectors.toList()));
		List<Long> ids = List.of(all.get(0).getId(), all.get(4).getId());
		assertEquals(2, inTx(() -> target().findByFilters(ListPropertyFilter.getInstance()
				.addFilter("id", ids, MatchType.IN))).size());

		// With page size 2, page 2 ordered by DM holds rows 3 and 4 of 5, "03" and "04". ISNULL
		// takes no value, and none of the five has a PARENT_DM.
		Page<DictGA> page = new Page<DictGA>(2);
		page.setPageNo(2);
		page.setOrderBy("DM");
		Page<DictGA> found = inTx(() -> target().findPagesByFilters(page, ListPropertyFilter.getInstance()
				.addFilter("ZDLB", zdlb, MatchType.EQ).addFilter("PARENT_DM", MatchType.ISNULL)));
		assertEquals(5, found.getTotalCount());
		assertEquals(List.of("03", "04"), found.getResult().stream().map(DictGA::getDM).collect(Collectors.toList()));
	}

	private Resource node(String name, Resource parent) {
		// A random suffix keeps each node name apart from seeded resources and from other runs.
		Resource resource = new Resource(1, name + UUID.randomUUID(), "02", true, true, "F", parent);
		return resourceService.saveNode(resource);
	}
}
