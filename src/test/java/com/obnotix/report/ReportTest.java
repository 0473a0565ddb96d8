/*
 * Tests report saving: report columns and parameters are built from stored table or procedure
 * metadata, and the SQL is built from them. Each test creates its own table or procedure alias
 * with a random suffix, loads its metadata, then saves through the report service and reads the
 * result back. The last test checks that invalid procedure metadata and a null report are rejected
 * and leave nothing saved.
 */
package com.obnotix.report;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.ContextTestSupport;
import com.obnotix.common.metadata.domain.*;
import com.obnotix.common.metadata.service.IMetadataService;
import com.obnotix.common.report.domain.MatchType;
import com.obnotix.common.report.domain.Report;
import com.obnotix.common.report.domain.ReportColumn;
import com.obnotix.common.report.domain.ReportParameter;
import com.obnotix.common.report.service.IReportService;
import com.obnotix.core.exception.BaseException;

import java.util.*;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * 报表的保存：字段和参数取自已保存的元数据（RP1），以及由它生成的语句（RP2）。
 */
class ReportTest extends ContextTestSupport {

	@Autowired
	IReportService reportService;
	@Autowired
	IMetadataService metadataService;
	@Autowired
	DataSource dataSource;

	/**
	 * Shared empty map for the save arguments a test leaves unset.
	 */
	private static final Map<Long, String> NONE = new HashMap<Long, String>();

	private static String unique() {
		// Ten uppercase hex characters from a random UUID keep table, alias and report names
		// distinct between runs.
		return UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
	}

	/**
	 * type is the metadata entity name, "Tables" or "Procedure"; metadata is loaded for that one
	 * object, found by name, then reloaded by id.
	 */
	private Metadata metadata(String type, String name) throws Exception {
		if (type.equals("Tables"))
			metadataService.initOneTableMetadata(name);
		else
			metadataService.initOneProcedureMetadata(name);
		Metadata m = metadataService.query("SELECT m FROM " + type + " m WHERE m.name = '" + name + "'").get(0);
		return metadataService.findById(m.getId());
	}

	private static Report report(String name, Metadata m) {
		Report report = new Report(m.getName(), name, "标题");
		report.setMetadataid(m.getId());
		return report;
	}

	/**
	 * Takes alternating Long keys and String values, e.g. map(1L, "a", 2L, "b") gives {1=a, 2=b};
	 * an odd count fails on pairs[i + 1].
	 */
	private static Map<Long, String> map(Object... pairs) {
		Map<Long, String> map = new HashMap<Long, String>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put((Long) pairs[i], (String) pairs[i + 1]);
		return map;
	}

	/**
	 * Sorted "name=head" strings make the check independent of column order.
	 */
	private static List<String> heads(Report r) {
		return r.getReportColumns().stream().map(c -> c.getName() + "=" + c.getHead()).sorted().collect(Collectors.toList());
	}

	@Test
	void tableReportIsSavedWithColumnsFromMetadataAndReplacedOnTheNextSave() throws Exception {
		String u = unique();
		new JdbcTemplate(dataSource).execute("CREATE TABLE T_RP_" + u + " (ID INT, NAME VARCHAR(20), AGE INT)");
		Metadata table = metadata("Tables", "T_RP_" + u);
		Map<String, Long> ids = table.getColumns().stream().collect(Collectors.toMap(Columns::getColumnName, Columns::getId));
		Long id = ids.get("ID"), name = ids.get("NAME"), age = ids.get("AGE");

		// Selects columns ID and NAME and defines two parameters, numbered 1 and 2; NAME's head is
		// blank, and parameter 2 has no prompt but a dictionary.
		Report report = reportService.save(report("R" + u, table), new Long[] { id, name },
				map(id, "ID", name, "NAME"), map(id, "编号", name, ""), new Long[] { 1L, 2L },
				map(1L, "ID", 2L, "NAME"), map(1L, "id", 2L, "name"), map(1L, "EQ", 2L, "LIKE"),
				map(1L, "编号"), map(2L, "1"), map(2L, "ZDY_X"));
		Report saved = reportService.findById(report.getId());
		// A blank head falls back to the column name.
		assertEquals(List.of("ID=编号", "NAME=NAME"), heads(saved));
		ReportParameter p2 = saved.getReportParameters().stream().filter(p -> "name".equals(p.getName())).findFirst().get();
		// With no prompt given, the prompt text falls back to the parameter name.
		assertEquals("name", p2.getPromptText());
		assertEquals("ZDY_X", p2.getDictName());
		// EQ becomes ":id" with "=", LIKE wraps the value in '%' by concatenation, and every
		// condition is appended after the fixed "0=0".
		assertEquals("SELECT  ID, NAME FROM T_RP_" + u + " WHERE 0=0  AND ID =:id  AND NAME LIKE '%'||:name||'%' ",
				saved.getSql());

		saved.setTitle("新标题");
		// A second save with only AGE and null parameter ids replaces the columns and removes all
		// parameters.
		reportService.save(saved, new Long[] { age }, map(age, "AGE"), NONE, null, NONE, NONE, NONE, NONE, NONE, NONE);
		saved = reportService.findById(report.getId());
		assertEquals("新标题", saved.getTitle());
		assertEquals(List.of("AGE=AGE"), heads(saved));
		assertTrue(saved.getReportParameters().isEmpty());
		assertEquals("SELECT  AGE FROM T_RP_" + u + " WHERE 0=0 ", saved.getSql());
	}

	@Test
	void anInParameterMatchesEachOfItsValues() {
		String u = unique();
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.execute("CREATE TABLE T_RQ_" + u + " (ID INT)");
		jdbc.execute("INSERT INTO T_RQ_" + u + " VALUES (1), (2), (3)");
		Report report = new Report("T_RQ_" + u, "R" + u);
		report.addReportColumn(new ReportColumn("ID"));
		ReportParameter ids = new ReportParameter("ids", "编号", MatchType.IN);
		ids.setColumn("ID");
		report.addReportParameter(ids);
		// The IN parameter is bound to a list, which NamedParameterJdbcTemplate expands so rows 1
		// and 3 match.
		assertEquals(List.of(1, 3), new NamedParameterJdbcTemplate(dataSource).queryForList(report.getSql(),
				Map.of("ids", List.of(1, 3)), Integer.class));
	}

	@Test
	void procedureReportTakesItsParametersFromTheProcedureMetadata() throws Exception {
		String u = unique();
		// The procedure is an alias for a Java static method, whose metadata gives the two
		// parameters used below.
		new JdbcTemplate(dataSource).execute("CREATE ALIAS P_RP_" + u + " FOR 'com.obnotix.metadata.MetadataProcedures.record'");
		Procedure procedure = (Procedure) metadata("Procedure", "P_RP_" + u);
		List<ProcedureParameterColumn> pcs = procedure.getProcedureParameterColumns();
		Long p1 = pcs.get(0).getId(), p2 = pcs.get(1).getId();
		Report report = report("R" + u, procedure);
		report.setProcedure(true);

		// For a procedure, the column ids, name maps and parameter id 99 passed here are not used;
		// the parameters come from the metadata.
		report = reportService.save(report, new Long[] { 7L }, map(7L, "X"), NONE, new Long[] { 99L }, NONE, NONE,
				NONE, map(p1, "数量"), map(p1, "2", p2, "1"), map(p1, "ZDY_A", p2, "ZDY_B"));
		Report saved = reportService.findById(report.getId());
		Map<String, ReportParameter> byName = saved.getReportParameters().stream()
				.collect(Collectors.toMap(ReportParameter::getName, p -> p));
		assertEquals(2, byName.size());
		assertEquals("数量", byName.get(pcs.get(0).getCOLUMN_NAME()).getPromptText());
		assertEquals("ZDY_A", byName.get(pcs.get(0).getCOLUMN_NAME()).getDictName());
		ReportParameter second = byName.get(pcs.get(1).getCOLUMN_NAME());
		// The second parameter has no prompt and no dictionary, so its prompt is its name and it
		// is not an output.
		assertEquals(pcs.get(1).getCOLUMN_NAME(), second.getPromptText());
		assertNull(second.getDictName());
		assertFalse(second.getIsOutput());
		// One "?" per procedure parameter in JDBC call syntax.
		assertEquals("{ call P_RP_" + u + "(?,?) }", saved.getSql());
	}

	@Test
	void missingOrNonProcedureMetadataAndNullReportAreRejected() throws Exception {
		String u = unique();
		// Procedure reports over table metadata or over an empty Metadata must both fail.
		Report onTable = report("R" + u, metadata("Tables", "T_PZ_REPORT")), missing = report("M" + u, new Metadata());
		for (Report r : new Report[] { onTable, missing }) {
			r.setProcedure(true);
			assertThrows(BaseException.class, () -> reportService.save(r, new Long[0], NONE, NONE, null, NONE,
					NONE, NONE, NONE, NONE, NONE));
		}
		// Neither failed save leaves a report row behind.
		assertTrue(reportService.query("SELECT r FROM Report r WHERE r.name LIKE '%" + u + "'").isEmpty());
		assertThrows(IllegalArgumentException.class, () -> reportService.save(null, new Long[0], NONE, NONE, null,
				NONE, NONE, NONE, NONE, NONE, NONE));
		// A report with no columns yields empty SQL.
		assertEquals("", new Report("T_PZ_REPORT", "x").getSql());
	}
}
