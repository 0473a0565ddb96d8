/*
 * Integration tests that create their own uniquely suffixed table, view and procedure through a
 * JdbcTemplate on the injected DataSource. They check how the db service and DAO list and describe
 * these objects, and how the metadata service stores and refreshes them. Each test first calls
 * createObjects, so its names never clash with another test's objects or with existing data.
 * Procedure calls are detected through the static MetadataProcedures.CALLS list. A test records
 * the list's size before a call and checks the growth after it, because every test appends to the
 * same list. The names and column helpers compare column sets regardless of order and fetch one
 * column by name.
 */
package com.obnotix.metadata;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.ContextTestSupport;
import com.obnotix.common.metadata.dao.IDbDao;
import com.obnotix.common.metadata.domain.*;
import com.obnotix.common.metadata.service.IDbService;
import com.obnotix.common.metadata.service.IMetadataService;
import com.obnotix.core.exception.BaseException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 数据库元数据的读取和保存（MD1-MD3）。测试自己建的表、视图和存储过程按app.properties中的前缀命名。
 */
class MetadataTest extends ContextTestSupport {

	@Autowired
	IDbService dbService;
	@Autowired
	IDbDao dbDao;
	@Autowired
	IMetadataService metadataService;
	@Autowired
	DataSource dataSource;

	/** 建表T_、视图V_和存储过程P_（调用时记录参数），返回名称后缀 */
	private String createObjects() {
		// Suffix is the first 10 hex characters of a dashless UUID, e.g. "3F2A9C01BD", uppercased
		// so it matches how the database reports unquoted identifiers.
		String u = UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.execute("CREATE TABLE T_MD_" + u + " (ID INT PRIMARY KEY, NAME VARCHAR(20) NOT NULL, OLD INT)");
		jdbc.execute("CREATE VIEW V_MD_" + u + " AS SELECT ID, NAME FROM T_MD_" + u);
		// The alias points at record(Integer, String), so the procedure has exactly two IN
		// parameters, which later tests count on.
		jdbc.execute("CREATE ALIAS P_MD_" + u + " FOR 'com.obnotix.metadata.MetadataProcedures.record'");
		return u;
	}

	/** 字段名，排序后比较 */
	private static List<String> names(List<Columns> columns) {
		// Sorting makes the comparison independent of the order the service returns columns in.
		return columns.stream().map(Columns::getColumnName).sorted().collect(Collectors.toList());
	}

	private static Columns column(Metadata m, String name) {
		// get() throws if no column has that name, which fails the calling test.
		return m.getColumns().stream().filter(c -> name.equals(c.getColumnName())).findFirst().get();
	}

	@Test
	void schemasTablesViewsAndProceduresAreListed() {
		String u = createObjects();
		// The table listing must accept both a null schema and lower-case "public", and must not
		// include views.
		assertTrue(dbService.getTableSchemas().contains("PUBLIC"));
		List<String> tables = dbService.getTablesInSchema(null);
		assertTrue(tables.contains("T_MD_" + u));
		assertFalse(tables.contains("V_MD_" + u));
		assertTrue(dbService.getTablesInSchema("public").contains("T_MD_" + u));
		assertTrue(dbService.getViewsInSchema(null).contains("V_MD_" + u));
		assertTrue(dbService.getProceduresInSchema("public").contains("P_MD_" + u));
	}

	@Test
	void columnsAndProcedureParametersAreDescribedAndTheProcedureIsCalled() {
		String u = createObjects();
		new JdbcTemplate(dataSource).execute("COMMENT ON COLUMN T_MD_" + u + ".NAME IS '姓名'");
		// The table name is passed in lower case; the test expects the service to still find the
		// upper-case table.
		List<Columns> columns = dbService.getColumnsInTable("t_md_" + u.toLowerCase());
		assertEquals(List.of("ID", "NAME", "OLD"), names(columns));
		// Indexes 1 and 2 assume the columns come back in declaration order ID, NAME, OLD; names()
		// sorts, so it does not check this.
		assertEquals("姓名", columns.get(1).getRemarks());
		assertEquals("CHARACTER VARYING", columns.get(1).getColumnTypeName());
		assertFalse(columns.get(1).isNullable());
		assertTrue(columns.get(2).isNullable());
		assertEquals(List.of("ID", "NAME"), names(dbService.getColumnsInView("V_MD_" + u)));
		// An unknown table raises BaseException rather than giving an empty list.
		assertThrows(BaseException.class, () -> dbService.getColumnsInTable("NO_SUCH_" + u));

		List<ProcedureParameterColumn> parameters = dbService.getParameterColumnsInProcedure(null, "P_MD_" + u);
		assertEquals(2, parameters.size());
		// Parameters of a Java alias are named P1, P2, and so on; COLUMN_TYPE 1 is the JDBC
		// procedureColumnIn value.
		assertEquals("P1", parameters.get(0).getCOLUMN_NAME());
		assertEquals(1, parameters.get(0).getCOLUMN_TYPE());
		Procedure procedure = new Procedure("P_MD_" + u);
		parameters.forEach(procedure::addParameterColumns);
		// Size is taken just before the call because CALLS is static and shared with other tests.
		int calls = MetadataProcedures.CALLS.size();
		// 没有OUT游标参数：调用后没有结果集字段
		assertTrue(dbService.getColumnsInProcedure(procedure).isEmpty());
		assertEquals(calls + 1, MetadataProcedures.CALLS.size());
		// "null/null" shows that the service called the procedure with null for both IN
		// parameters.
		assertEquals("null/null", MetadataProcedures.CALLS.get(calls));
	}

	@Test
	void tableMetadataIsStoredAndRefreshedKeepingRemarks() throws Exception {
		String u = createObjects();
		String table = "T_MD_" + u;
		metadataService.initOneTableMetadata(table);
		Tables stored = (Tables) metadataService.query("SELECT m FROM Tables m WHERE m.name = '" + table + "'").get(0);
		Metadata metadata = metadataService.findById(stored.getId());
		assertEquals("表", metadata.getTypeName());
		assertEquals(List.of("ID", "NAME", "OLD"), names(metadata.getColumns()));
		column(metadata, "NAME").setRemarks("姓名");
		column(metadata, "OLD").setRemarks("旧字段");
		metadataService.save(metadata);

		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.execute("ALTER TABLE " + table + " DROP COLUMN OLD");
		jdbc.execute("ALTER TABLE " + table + " ADD COLUMN AGE INT");
		// The count is recorded so the test can show that both refresh paths update the existing
		// record instead of adding a second one.
		long count = metadataService.getCount();
		assertTrue(metadataService.initOneMetadata(stored.getId()));
		metadataService.initOneTableMetadata(table);

		assertEquals(count, metadataService.getCount());
		metadata = metadataService.findById(stored.getId());
		// After the ALTERs, OLD is gone and AGE is new; NAME keeps its saved remark while AGE has
		// none.
		assertEquals(List.of("AGE", "ID", "NAME"), names(metadata.getColumns()));
		assertEquals("姓名", column(metadata, "NAME").getRemarks());
		assertNull(column(metadata, "AGE").getRemarks());
		// An id with no stored metadata gives false rather than an exception.
		assertFalse(metadataService.initOneMetadata(-1L));

		// 读取字段失败时刷新报错，已保存的字段不被删除
		jdbc.execute("DROP TABLE " + table + " CASCADE");
		// Once the table is dropped, refreshing fails and the previously stored columns stay as
		// they were.
		assertThrows(BaseException.class, () -> metadataService.initOneTableMetadata(table));
		assertEquals(List.of("AGE", "ID", "NAME"), names(metadataService.findById(stored.getId()).getColumns()));
	}

	@Test
	void aScalarLastOutParameterGivesNoResultColumns() {
		String name = "F_MD_" + createObjects();
		// The name reuses the createObjects suffix; this alias wraps a value-returning method
		// instead of record.
		new JdbcTemplate(dataSource).execute("CREATE ALIAS " + name + " FOR 'java.lang.String.valueOf(java.lang.Object)'");
		ProcedureParameterColumn out = new ProcedureParameterColumn();
		// COLUMN_TYPE 4 is the JDBC procedureColumnOut value, so the procedure's last parameter is
		// a scalar VARCHAR OUT.
		out.setCOLUMN_TYPE((short) 4);
		out.setDATA_TYPE(Types.VARCHAR);
		out.setTYPE_NAME("VARCHAR");
		Procedure procedure = new Procedure(name);
		procedure.addParameterColumns(out);
		assertTrue(dbDao.getColumnsInProcedure(procedure).isEmpty());
		assertTrue(dbService.getColumnsInProcedure(procedure).isEmpty());
	}

	/** 有返回值的存储过程取结果集失败时没有结果字段，其余存储过程照常保存 */
	@Test
	void aValueReturningProcedureIsStoredWithoutResultColumns() throws Exception {
		String u = createObjects();
		new JdbcTemplate(dataSource).execute("CREATE ALIAS P_MDX_" + u + " FOR 'com.obnotix.metadata.MetadataProcedures.twice'");
		// This one call stores every procedure, including the value-returning one, whose
		// result-set lookup is expected to fail.
		metadataService.initAllProcedureMetadata();
		Procedure plain = (Procedure) metadataService.query("SELECT m FROM Procedure m WHERE m.name = 'P_MD_" + u + "'").get(0);
		Procedure twice = (Procedure) metadataService.query("SELECT m FROM Procedure m WHERE m.name = 'P_MDX_" + u + "'").get(0);
		// The plain procedure keeps both parameters even though another procedure failed in the
		// same pass.
		assertEquals(2, ((Procedure) metadataService.findById(plain.getId())).getProcedureParameterColumns().size());
		Procedure stored = (Procedure) metadataService.findById(twice.getId());
		assertFalse(stored.getProcedureParameterColumns().isEmpty());
		assertTrue(stored.getColumns().isEmpty());
	}

	@Test
	void callsFromTwoThreadsEachUseAnOpenConnection() throws Exception {
		String table = "T_MD_" + createObjects();
		// 4 threads run 400 lookups, half through the service and half through the DAO, so many
		// calls overlap.
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<List<Columns>>> results = new ArrayList<Future<List<Columns>>>();
		for (int i = 0; i < 200; i++) {
			results.add(pool.submit(() -> dbService.getColumnsInTable(table)));
			results.add(pool.submit(() -> dbDao.getColumnsInTable(table)));
		}
		// shutdown lets the queued tasks finish; each get() waits for its task and rethrows any
		// failure as ExecutionException, which fails the test.
		pool.shutdown();
		for (Future<List<Columns>> result : results)
			assertEquals(3, result.get().size());
	}

	@Test
	void viewAndProcedureMetadataAreRefreshedKeepingRemarks() throws Exception {
		String u = createObjects();
		metadataService.initOneViewMetadata("V_MD_" + u);
		metadataService.initOneProcedureMetadata("P_MD_" + u);
		Metadata view = metadataService.findById(((Views) metadataService.query(
				"SELECT m FROM Views m WHERE m.name = 'V_MD_" + u + "'").get(0)).getId());
		Procedure procedure = (Procedure) metadataService.findById(((Procedure) metadataService.query(
				"SELECT m FROM Procedure m WHERE m.name = 'P_MD_" + u + "'").get(0)).getId());
		assertEquals("存储过程", procedure.getTypeName());
		assertEquals(2, procedure.getProcedureParameterColumns().size());
		column(view, "NAME").setRemarks("姓名");
		metadataService.save(view);
		procedure.getProcedureParameterColumns().get(0).setREMARKS("数量");
		metadataService.save(procedure);

		// The view is redefined with OLD added, so the refresh must add a column while keeping
		// NAME's remark.
		new JdbcTemplate(dataSource).execute("CREATE OR REPLACE VIEW V_MD_" + u + " AS SELECT ID, NAME, OLD FROM T_MD_" + u);
		// Of the two refreshes, only the procedure refresh should call record, so CALLS grows by
		// exactly one.
		int calls = MetadataProcedures.CALLS.size();
		assertTrue(metadataService.initOneMetadata(view.getId()));
		assertTrue(metadataService.initOneMetadata(procedure.getId()));

		view = metadataService.findById(view.getId());
		assertEquals(List.of("ID", "NAME", "OLD"), names(view.getColumns()));
		assertEquals("姓名", column(view, "NAME").getRemarks());
		procedure = (Procedure) metadataService.findById(procedure.getId());
		assertEquals(2, procedure.getProcedureParameterColumns().size());
		// The remark is looked up by parameter name, so the check does not depend on parameter
		// order after the refresh.
		assertEquals("数量", procedure.getProcedureParameterColumns().stream()
				.filter(p -> "P1".equals(p.getCOLUMN_NAME())).findFirst().get().getREMARKS());
		assertEquals(calls + 1, MetadataProcedures.CALLS.size());
	}

	@Test
	void allFormsStoreOnlyNamesStartingWithTheirSetting() throws Exception {
		String u = createObjects();
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// These objects use other first letters; with the configured prefixes they must not be
		// stored, while T_, V_ and P_ objects are.
		jdbc.execute("CREATE TABLE X_MD_" + u + " (ID INT)");
		jdbc.execute("CREATE VIEW W_MD_" + u + " AS SELECT ID FROM X_MD_" + u);
		jdbc.execute("CREATE ALIAS Q_MD_" + u + " FOR 'com.obnotix.metadata.MetadataProcedures.record'");

		metadataService.initAllMetadata();

		// Each entry reads "SimpleClassName:name", e.g. "Tables:T_MD_3F2A9C01BD".
		List<String> stored = metadataService.findAll().stream().map(m -> m.getClass().getSimpleName() + ":" + m.getName())
				.collect(Collectors.toList());
		assertTrue(stored.containsAll(List.of("Tables:T_MD_" + u, "Views:V_MD_" + u, "Procedure:P_MD_" + u)));
		// An existing table whose name starts with the table prefix is also expected among the
		// stored records.
		assertTrue(stored.contains("Tables:T_PZ_METADATA"));
		for (String name : List.of("X_MD_", "W_MD_", "Q_MD_"))
			assertFalse(stored.stream().anyMatch(s -> s.endsWith(":" + name + u)), name);
	}
}
