/*
 * Checks that the sign-field list for each transaction code loads from the database or from the
 * data cache. Loading must refuse an empty table or a row whose field list is blank. The refusal
 * cases point the loader at private in-memory H2 databases built by the URL's INIT script.
 */
package com.brinofen.cashier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.brinofen.data.cache.HiDataCacheConfig;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;

import org.junit.Test;

public class HiMercSignInfoTest {
	/**
	 * IF NOT EXISTS lets the INIT script run again on each new connection to the same named
	 * database.
	 */
	private static final String TABLE = "CREATE TABLE IF NOT EXISTS IPSTMIVER(FUN_CD VARCHAR(9), SGN_PAR VARCHAR(99))";

	@Test
	public void signFieldsComeFromTheDatabase() throws Exception {
		HiMercSignInfo info = new HiMercSignInfo(HiLog.getLogger("IPOS.test"));
		info.load();
		assertArrayEquals(new String[] { "MERC_ID", "TXN_CD", "ORDER_ID", "AMOUNT" }, info.get("ACP001"));
		assertNull(info.get("PAY001"));
	}

	@Test
	public void signFieldsComeFromTheDataCacheWhenBuiltWithIt() {
		HiMercSignInfo info = new HiMercSignInfo(HiDataCacheConfig.getInstance());
		assertArrayEquals(new String[] { "MERC_ID", "TXN_CD", "ORDER_ID", "AMOUNT" }, info.get("ACP001"));
		assertNull(info.get("PAY001"));
	}

	private static String loadError(String url) {
		// Set before the HiDataBaseUtil is built, and cleared in finally so the URL stays set only
		// for this load.
		System.setProperty("ips.db.url", url);
		HiDataBaseUtil db = new HiDataBaseUtil();
		try {
			new HiMercSignInfo(HiLog.getLogger("IPOS.test")).load(db);
			// fail throws AssertionError, which the HiException catch does not take. The return
			// after it is unreachable and only satisfies the compiler.
			fail("loaded " + url);
			return null;
		} catch (HiException e) {
			return e.getMessage();
		} finally {
			System.clearProperty("ips.db.url");
			db.close();
		}
	}

	@Test
	public void emptyOrBlankTableIsRefused() {
		assertEquals("IPSTMIVER is empty", loadError("jdbc:h2:mem:empty;INIT=" + TABLE));
		// The doubled backslash leaves \; in the URL, which H2 reads as a statement separator
		// inside INIT. The table is created and then gets one row with a blank field list.
		assertEquals("IPSTMIVER have invalid data",
				loadError("jdbc:h2:mem:blank;INIT=" + TABLE + "\\;INSERT INTO IPSTMIVER VALUES('ACP001', ' ')"));
	}
}
