/*
 * Checks that the sign-field lists for a transaction code come from the t_ips_miver table. An
 * instance built with a logger reads them through load, and one built over the data cache reads
 * them from the cache. Both give the same array for ACP001 and null for an unknown code. Loading
 * refuses an empty table or a blank field list with a YGException.
 */
package com.aldalin.ecp.app.cashier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.yuangou.ecp.bp.core.common.exception.YGException;
import com.yuangou.ecp.bp.core.common.yglog4j.YGLogger;
import com.yuangou.ecp.bp.data.cache.YGDataCacheConfig;
import com.yuangou.ecp.bp.database.YGDatabaseUtil;

import org.junit.Test;

public class MrMercSignInfoTest {
	/**
	 * An H2 table with quoted lower-case column names. It is used as the INIT statement so that
	 * each in-memory database has the table before load reads it.
	 */
	private static final String TABLE = "CREATE TABLE IF NOT EXISTS t_ips_miver(\"fun_cd\" VARCHAR(9), \"sgn_par\" VARCHAR(99))";

	@Test
	public void signFieldsComeFromTheDatabase() throws Exception {
		MrMercSignInfo info = new MrMercSignInfo(YGLogger.getLogger("IPOS.test"));
		info.load();
		assertArrayEquals(new String[] { "MercId", "TxnCd", "OrderId", "Amount" }, info.get("ACP001"));
		assertNull(info.get("PAY001"));
	}

	@Test
	public void signFieldsComeFromTheDataCacheWhenBuiltWithIt() {
		MrMercSignInfo info = new MrMercSignInfo(YGDataCacheConfig.getInstance());
		assertArrayEquals(new String[] { "MercId", "TxnCd", "OrderId", "Amount" }, info.get("ACP001"));
		assertNull(info.get("PAY001"));
	}

	private static String loadError(String url) {
		// The URL property is set before the database utility is built and is cleared in finally,
		// together with closing it, so that other tests use the default database.
		System.setProperty("ips.db.url", url);
		YGDatabaseUtil db = new YGDatabaseUtil();
		try {
			new MrMercSignInfo(YGLogger.getLogger("IPOS.test")).load(db);
			// fail throws an AssertionError, which the catch does not take, so the return after it
			// only satisfies the compiler.
			fail("loaded " + url);
			return null;
		} catch (YGException e) {
			return e.getMessage();
		} finally {
			System.clearProperty("ips.db.url");
			db.close();
		}
	}

	@Test
	public void emptyOrBlankTableIsRefused() {
		assertEquals("IPSTMIVER is empty", loadError("jdbc:h2:mem:empty;INIT=" + TABLE));
		assertEquals("IPSTMIVER have invalid data",
				loadError("jdbc:h2:mem:blank;INIT=" + TABLE + "\\;INSERT INTO t_ips_miver VALUES('ACP001', ' ')"));
	}
}
