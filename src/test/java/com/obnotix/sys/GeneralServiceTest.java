package com.obnotix.sys;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.ContextTestSupport;
import com.obnotix.common.dict.domain.DictGA;
import com.obnotix.common.dict.service.IDictGAService;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.query.PropertyFilter.MatchType;
import com.obnotix.core.service.impl.GeneralServiceImpl;
import com.obnotix.rbac.domain.Dept;
import com.obnotix.rbac.interfaces.IDeptService;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;

/**
 * 通用服务（G1-G7）中的删除、过滤分页和树节点；保存、读取、唯一性、查询和计数见各业务的测试。
 * 删除和过滤只在实现类上，不在远程接口上，所以在事务中直接调用实现。
 */
class GeneralServiceTest extends ContextTestSupport {

	@Autowired
	IDictGAService dictGAService;
	@Autowired
	IDeptService deptService;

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

	@SuppressWarnings("unchecked")
	private GeneralServiceImpl<DictGA, ?> target() {
		return (GeneralServiceImpl<DictGA, ?>) AopTestUtils.getTargetObject(dictGAService);
	}

	@Test
	void deleteByIdRemovesTheEntityAndSkipsAnUnknownId() {
		DictGA d = entries("GA_" + UUID.randomUUID(), 1).get(0);
		long count = dictGAService.getCount();
		inTx(() -> {
			target().deleteById(d.getId());
			target().deleteById(-1L);
			return null;
		});
		assertNull(dictGAService.findById(d.getId()));
		assertEquals(count - 1, dictGAService.getCount());
	}

	@Test
	void filtersAndPagesSelectEntities() {
		String zdlb = "GA_" + UUID.randomUUID();
		List<DictGA> all = entries(zdlb, 5);
		List<DictGA> odd = inTx(() -> target().findByFilters(ListPropertyFilter.getInstance()
				.addFilter("ZDLB", zdlb, MatchType.EQ).addFilter("MC", "odd", MatchType.EQ)));
		assertEquals(List.of("01", "03", "05"), odd.stream().map(DictGA::getDM).sorted().collect(Collectors.toList()));
		List<Long> ids = List.of(all.get(0).getId(), all.get(4).getId());
		assertEquals(2, inTx(() -> target().findByFilters(ListPropertyFilter.getInstance()
				.addFilter("id", ids, MatchType.IN))).size());

		Page<DictGA> page = new Page<DictGA>(2);
		page.setPageNo(2);
		page.setOrderBy("DM");
		Page<DictGA> found = inTx(() -> target().findPagesByFilters(page, ListPropertyFilter.getInstance()
				.addFilter("ZDLB", zdlb, MatchType.EQ).addFilter("PARENT_DM", MatchType.ISNULL)));
		assertEquals(5, found.getTotalCount());
		assertEquals(List.of("03", "04"), found.getResult().stream().map(DictGA::getDM).collect(Collectors.toList()));
	}

	@Test
	void treeNodesAreSavedUnderTheirParentAndFoundByParentAndPath() {
		String u = UUID.randomUUID().toString().substring(0, 8);
		Dept root = deptService.saveNode(new Dept("r" + u, "根" + u, "M", null));
		Dept child = deptService.saveNode(new Dept("c" + u, "子" + u, "M", root));
		Dept grandchild = deptService.saveNode(new Dept("g" + u, "孙" + u, "M", child));
		assertEquals(0, root.getDepth());
		assertEquals(2, grandchild.getDepth());
		assertEquals(List.of(child.getId()),
				deptService.findChildrensByPid(root.getId()).stream().map(Dept::getId).collect(Collectors.toList()));
		assertEquals(List.of(root.getId(), child.getId(), grandchild.getId()), deptService.getParentIds(grandchild.getId()));
	}
}
