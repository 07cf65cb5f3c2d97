/*
 * Expects the PayOrder lookup for version 1.0, with 9 as the fourth argument, to yield the row
 * with id 1 and to report 2.0 as the last version.
 */
package com.brinofen.cashier;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HiAPIVersionsTest {

	@Test
	public void defaultRowKeepsTheNewestDefaultVersionAsLastVersion() throws Exception {
		HiAPIVersionWraper wraper = new HiAPIVersions().getFromCache("1.0", "888000000000001", "PayOrder", "9");
		assertEquals("1", wraper.getVersion().getId());
		assertEquals("2.0", wraper.getLastVersion());
	}
}
