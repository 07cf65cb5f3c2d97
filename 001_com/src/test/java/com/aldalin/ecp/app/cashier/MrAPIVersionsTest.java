/*
 * Checks that one getFromCache lookup yields a wrapper whose version row has id 1 and whose last
 * version is 2.0.
 */
package com.aldalin.ecp.app.cashier;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MrAPIVersionsTest {

	@Test
	public void defaultRowKeepsTheNewestDefaultVersionAsLastVersion() throws Exception {
		MrAPIVersionWraper wraper = new MrAPIVersions().getFromCache("1.0", "888000000000001", "PayOrder", "9");
		assertEquals("1", wraper.getVersion().getId());
		assertEquals("2.0", wraper.getLastVersion());
	}
}
