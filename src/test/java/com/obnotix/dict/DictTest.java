/*
 * Tests the dictionary tables and the IDictService lookups, which take a dictionary name in three
 * forms. A GA_, GB_ or ZDY_ name returns entries whose ZDLB matches, a name saved in DictConfig
 * runs its custom SQL, and a string that is SQL runs as given. An unknown name gives null. Each
 * test builds names and codes from unique(), and IDict.getDictByName is checked against the same
 * forms.
 */
package com.obnotix.dict;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.ContextTestSupport;
import com.obnotix.common.dict.domain.*;
import com.obnotix.common.dict.service.*;
import com.obnotix.core.entity.BaseDict;
import com.obnotix.core.query.Page;
import com.obnotix.sys.session.IDict;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 数据字典：各字典表的增删查、按名称取字典项（D1-D5）。
 */
class DictTest extends ContextTestSupport {

	@Autowired
	IDictGAService dictGAService;
	@Autowired
	IDictGBService dictGBService;
	@Autowired
	IDictZDYService dictZDYService;
	@Autowired
	IDictConfigService dictConfigService;
	@Autowired
	IDataDictService dataDictService;
	@Autowired
	IDictService dictService;
	@Autowired
	IDict dict;

	/**
	 * Ten uppercase hex characters of a random UUID, with the dashes removed.
	 */
	private static String unique() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
	}

	/**
	 * Fills the four common fields and returns the same object, so it can be passed straight to
	 * save.
	 */
	private static <T extends BaseDict> T entry(T d, String zdlb, String dm, String mc, String parent) {
		d.setZDLB(zdlb);
		d.setDM(dm);
		d.setMC(mc);
		d.setPARENT_DM(parent);
		return d;
	}

	private static List<String> codes(List<? extends BaseDict> list) {
		return list.stream().map(BaseDict::getDM).collect(Collectors.toList());
	}

	/**
	 * Saves a DictConfig that maps the name to the SQL and returns it with its id set.
	 */
	private DictConfig config(String name, String sql) {
		DictConfig c = new DictConfig();
		c.setDictName(name);
		c.setCustomSql(sql);
		dictConfigService.save(c);
		return c;
	}

	@Test
	void dictionaryTablesAreSavedLoadedCountedAndQueriedAndCustomSqlIsFoundByName() {
		String u = unique();
		long gas = dictGAService.getCount();
		DictGA ga = entry(new DictGA(), "GA_" + u, "1", "甲", null);
		dictGAService.save(ga);
		dictGBService.save(entry(new DictGB(), "GB_" + u, "1", "乙", null));
		dictZDYService.save(entry(new DictZDY(), "ZDY_" + u, "1", "丙", null));
		assertEquals(gas + 1, dictGAService.getCount());
		assertEquals("甲", dictGAService.findById(ga.getId()).getMC());
		assertNull(dictGAService.findById(-1L));
		assertTrue(dictGBService.findAll().stream().anyMatch(d -> ("GB_" + u).equals(d.getZDLB())));
		assertEquals(1, dictZDYService.query("SELECT e FROM DictZDY e WHERE e.ZDLB='ZDY_" + u + "'").size());

		DictConfig c = config("C" + u, "SELECT DM, MC FROM T_DICT_GA");
		// isUnique is true for the saved config itself but false for a new object with the same
		// name.
		assertTrue(dictConfigService.isUnique(c, "dictName"));
		DictConfig other = new DictConfig();
		other.setDictName("C" + u);
		assertFalse(dictConfigService.isUnique(other, "dictName"));
		// A config with empty SQL counts as having none: selectDictCofnig returns null for it, as
		// it does for an unknown name.
		config("B" + u, "");
		assertEquals("SELECT DM, MC FROM T_DICT_GA", dictConfigService.selectDictCofnig("C" + u));
		assertNull(dictConfigService.selectDictCofnig("B" + u));
		assertNull(dictConfigService.selectDictCofnig("N" + u));

		DataItem item = new DataItem("D" + u, "5", Integer.class, false);
		dataDictService.save(item);
		assertEquals(Integer.class, dataDictService.findById(item.getId()).getValueType());
	}

	@Test
	void entriesOfADictionaryByEachKindOfName() {
		String u = unique();
		dictZDYService.save(entry(new DictZDY(), "ZDY_" + u, "02", "二", "01"));
		dictZDYService.save(entry(new DictZDY(), "ZDY_" + u, "01", "一", null));
		dictGAService.save(entry(new DictGA(), "GA_" + u, "9", "九", null));
		dictGBService.save(entry(new DictGB(), "GB_" + u, "8", "八", null));
		String select = "SELECT DM, MC, PARENT_DM FROM T_DICT_ZDY WHERE ZDLB='ZDY_" + u + "'";
		config("C" + u, select);

		// Entries come back ordered by DM, so "01" comes before "02" although "02" was saved
		// first, and they are typed as DictZDY.
		List<BaseDict> zdy = dictService.selectByTblNameZdlx("ZDY_" + u);
		assertEquals(List.of("01", "02"), codes(zdy));
		assertTrue(zdy.get(0) instanceof DictZDY);
		assertEquals(List.of("9"), codes(dictService.selectByTblNameZdlx("GA_" + u)));
		assertEquals(List.of("8"), codes(dictService.selectByTblNameZdlx("GB_" + u)));
		// Raw SQL given as the name returns its rows, with PARENT_DM filled when the select
		// includes it.
		List<BaseDict> bySelect = dictService.selectByTblNameZdlx(select);
		assertEquals(List.of("01", "02"), codes(bySelect));
		assertEquals("01", bySelect.get(1).getPARENT_DM());
		assertEquals(List.of("01", "02"), codes(dictService.selectByTblNameZdlx("C" + u)));
		assertNull(dictService.selectByTblNameZdlx("N" + u));
		// A null name throws IllegalArgumentException, while an unknown name gives null.
		assertThrows(IllegalArgumentException.class, () -> dictService.selectByTblNameZdlx(null));

		// The condition works with or without a leading AND. For a SQL name, the condition filters
		// that query's rows even when the query ends in ORDER BY.
		assertEquals(List.of("02"), codes(dictService.selectByTblNameZdlxCondiction("ZDY_" + u, "PARENT_DM='01'")));
		assertEquals(List.of("02"), codes(dictService.selectByTblNameZdlxCondiction("ZDY_" + u, "AND MC='二'")));
		assertEquals(List.of("01"), codes(dictService.selectByTblNameZdlxCondiction("C" + u, "PARENT_DM IS NULL")));
		assertEquals(List.of("02"), codes(dictService.selectByTblNameZdlxCondiction(
				"SELECT DM, MC FROM T_DICT_ZDY ORDER BY DM", "ZDLB='ZDY_" + u + "' AND DM='02'")));
	}

	@Test
	void oneEntryByCodeForEachKindOfName() {
		String u = unique();
		// A code containing a quote checks that lookup by code still finds the entry.
		dictZDYService.save(entry(new DictZDY(), "ZDY_" + u, "a'b", "引号", null));
		dictZDYService.save(entry(new DictZDY(), "ZDY_" + u, "c" + u, "三", null));
		config("C" + u, "SELECT DM, MC FROM T_DICT_ZDY WHERE ZDLB='ZDY_" + u + "'");

		assertEquals("引号", dictService.getValueByDictKey("ZDY_" + u, "a'b").getMC());
		assertEquals("三", dictService.getValueByDictKey("C" + u, "c" + u).getMC());
		// A raw SELECT with no ZDLB filter still finds the row, because the random code matches
		// only that one.
		assertEquals("三", dictService.getValueByDictKey("SELECT DM, MC FROM T_DICT_ZDY", "c" + u).getMC());
		assertNull(dictService.getValueByDictKey("ZDY_" + u, "x"));
		assertNull(dictService.getValueByDictKey("N" + u, "c" + u));

		// A null condition means no extra filter. A SQL name may also be given wrapped in
		// parentheses.
		assertEquals("引号", dictService.getValueByDictListKey("ZDY_" + u, null, "a'b").getMC());
		assertEquals("三", dictService.getValueByDictListKey("C" + u, "MC='三'", "c" + u).getMC());
		assertNull(dictService.getValueByDictListKey("C" + u, null, "x"));
		String sql = "(SELECT DM, MC FROM T_DICT_ZDY WHERE ZDLB='ZDY_" + u + "')";
		assertEquals("三", dictService.getValueByDictListKey(sql, null, "c" + u).getMC());
		assertEquals("三", dictService.getValueByDictListKey(sql, "MC='三'", "c" + u).getMC());
	}

	@Test
	void pagedSearchOverPrefixedAndConfiguredDictionaries() {
		String u = unique();
		// Five GB entries, 01 to 05: even ones get MC "偶'" plus the number, quote included, and
		// odd ones get "奇" plus the number.
		for (int i = 1; i <= 5; i++)
			dictGBService.save(entry(new DictGB(), "GB_" + u, "0" + i, i % 2 == 0 ? "偶'" + i : "奇" + i, null));
		config("C" + u, "SELECT DM, MC FROM T_DICT_GB WHERE ZDLB='GB_" + u + "'");

		// Page size 2 over five entries gives total 5 with 01 and 02 first; page 2 gives 03 and
		// 04. An empty search string filters nothing, like null.
		Page<BaseDict> page = dictService.findDictListByCondition(new Page<BaseDict>(2), "GB_" + u, null, null);
		assertEquals(5, page.getTotalCount());
		assertEquals(List.of("01", "02"), codes(page.getResult()));
		Page<BaseDict> second = new Page<BaseDict>(2);
		second.setPageNo(2);
		assertEquals(List.of("03", "04"), codes(dictService.findDictListByCondition(second, "GB_" + u, "", null).getResult()));

		// The search text "偶'" finds 02 and 04 despite the quote. The search "0" matches all five
		// through their codes, so only DM<>'01' removes one, leaving 4.
		page = dictService.findDictListByCondition(new Page<BaseDict>(10), "GB_" + u, "偶'", null);
		assertEquals(List.of("02", "04"), codes(page.getResult()));
		page = dictService.findDictListByCondition(new Page<BaseDict>(10), "GB_" + u, "0", "DM<>'01'");
		assertEquals(4, page.getTotalCount());

		page = dictService.findDictListByCondition(new Page<BaseDict>(3), "C" + u, "奇", null);
		assertEquals(List.of("01", "03", "05"), codes(page.getResult()));
		// The reused page 2 of size 2 on the configured name: DM<>'01' leaves 02 to 05, and the
		// page holds 04 and 05.
		page = dictService.findDictListByCondition(second, "C" + u, null, "DM<>'01'");
		assertEquals(4, page.getTotalCount());
		assertEquals(List.of("04", "05"), codes(page.getResult()));

		String sql = "(SELECT DM, MC FROM T_DICT_GB WHERE ZDLB='GB_" + u + "')";
		assertEquals(List.of("01", "03", "05"), codes(dictService.findDictListByCondition(new Page<BaseDict>(10), sql, "奇", null).getResult()));
		assertEquals(List.of("03", "05"), codes(dictService.findDictListByCondition(new Page<BaseDict>(10), sql, "奇", "DM<>'01'").getResult()));
	}

	@Test
	void aConfiguredSelectDistinctIsOrderedSearchedAndLookedUpByItsCodeField() {
		String u = unique();
		dictZDYService.save(entry(new DictZDY(), "ZDY_" + u, "2", "二", null));
		dictZDYService.save(entry(new DictZDY(), "ZDY_" + u, "1", "一", null));
		// A DISTINCT select is still sorted by DM, accepts the bracketed [DM] in a condition and
		// finds an entry by its code.
		config("C" + u, "SELECT DISTINCT DM, MC FROM T_DICT_ZDY WHERE ZDLB='ZDY_" + u + "'");
		assertEquals(List.of("1", "2"), codes(dictService.selectByTblNameZdlx("C" + u)));
		assertEquals(List.of("2"), codes(dictService.findDictListByCondition(new Page<BaseDict>(10), "C" + u, "二", "[DM]<>'1'").getResult()));
		assertEquals("二", dictService.getValueByDictKey("C" + u, "2").getMC());
	}

	@Test
	void dictionaryBySettingsSqlForEachKindOfName() {
		String u = unique();
		dictGAService.save(entry(new DictGA(), "GA_" + u, "1", "一", "0"));
		dictGBService.save(entry(new DictGB(), "GB_" + u, "2", "二", null));
		dictZDYService.save(entry(new DictZDY(), "ZDY_" + u, "3", "三", null));
		config("C" + u, "SELECT DM, MC FROM T_DICT_ZDY WHERE ZDLB='ZDY_" + u + "'");

		// A GA entry keeps its PARENT_DM "0" when read through getDictByName.
		List<BaseDict> ga = dict.getDictByName("GA_" + u);
		assertEquals(List.of("1"), codes(ga));
		assertEquals("0", ga.get(0).getPARENT_DM());
		assertEquals(List.of("2"), codes(dict.getDictByName("GB_" + u)));
		assertEquals(List.of("3"), codes(dict.getDictByName("ZDY_" + u)));
		assertEquals(List.of("3"), codes(dict.getDictByName("C" + u)));
		assertEquals(List.of("2"), codes(dict.getDictByName("SELECT DM, MC FROM T_DICT_GB WHERE ZDLB='GB_" + u + "'")));
		assertNull(dict.getDictByName("N" + u));
	}
}
