/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.core.common.yglog4j;

public class Logger extends com.brinofen.hilog4j.Logger {
	Logger(String name) {
		super(name);
	}
}
