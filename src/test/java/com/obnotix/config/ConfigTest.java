/*
 * Tests read and save the single system config, check that pv counts page views, and check RFID
 * configs looked up by user name. Values built from random UUIDs keep each run's data apart from
 * rows left by earlier runs.
 */
package com.obnotix.config;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.ContextTestSupport;
import com.obnotix.common.config.domain.RfidConfig;
import com.obnotix.common.config.domain.SystemConfig;
import com.obnotix.common.config.service.IRfidConfigService;
import com.obnotix.common.config.service.ISystemConfigService;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 系统配置、访问计数和RFID配置（C1-C3）。
 */
class ConfigTest extends ContextTestSupport {

	@Autowired
	ISystemConfigService systemConfigService;
	@Autowired
	IRfidConfigService rfidConfigService;

	@Test
	void systemConfigIsReadAndSaved() {
		SystemConfig sc = systemConfigService.getSystemCofig();
		String keywords = "kw-" + UUID.randomUUID();
		// A 300-character description ("描述" repeated 150 times) checks that long text is stored
		// and read back whole.
		String description = "描述".repeat(150);
		sc.setKeywords(keywords);
		sc.setDescription(description);
		systemConfigService.saveSystemConfig(sc);
		SystemConfig again = systemConfigService.getSystemCofig();
		// The same id on reload shows the save updated the existing config rather than adding a
		// second one.
		assertEquals(sc.getId(), again.getId());
		assertEquals(keywords, again.getKeywords());
		assertEquals(description, again.getDescription());
	}

	@Test
	void pvCountsOnePageViewAndReturnsTheStoredCount() {
		long before = systemConfigService.getSystemCofig().getPv();
		// Each pv call returns the new total: from before, the calls give before+1 and then
		// before+2, and the stored config agrees.
		assertEquals(before + 1, systemConfigService.pv());
		assertEquals(before + 2, systemConfigService.pv());
		assertEquals(before + 2, systemConfigService.getSystemCofig().getPv());
	}

	@Test
	void rfidConfigIsSavedAndFoundByUserName() {
		String user = "rf" + UUID.randomUUID().toString().substring(0, 8);
		// The user name is fresh, so no config exists yet and the lookup gives null.
		assertNull(rfidConfigService.getCofig(user));
		rfidConfigService.saveConfig(new RfidConfig("PC", "M1", "NET", "8080", user));
		RfidConfig rc = rfidConfigService.getCofig(user);
		assertEquals("M1", rc.getModel());
		assertEquals("8080", rc.getNetport());
		// A second user's config is stored apart from the first and returns its own port.
		String other = "rf" + UUID.randomUUID().toString().substring(0, 8);
		rfidConfigService.saveConfig(new RfidConfig("PC", "M1", "NET", "10000", other));
		assertEquals("10000", rfidConfigService.getCofig(other).getNetport());
	}
}
