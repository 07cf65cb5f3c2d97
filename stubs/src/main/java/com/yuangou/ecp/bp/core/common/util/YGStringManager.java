/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.core.common.util;

import com.brinofen.util.HiStringManager;

public class YGStringManager extends HiStringManager {
	private static final YGStringManager MANAGER = new YGStringManager();

	public static YGStringManager getManager() {
		return MANAGER;
	}
}
