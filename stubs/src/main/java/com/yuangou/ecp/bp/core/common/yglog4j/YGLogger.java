/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.core.common.yglog4j;

public class YGLogger {
	public static Logger getLogger(String name) {
		return new Logger(name);
	}

	public static Logger getErrorLogger(String name) {
		return new Logger(name);
	}
}
