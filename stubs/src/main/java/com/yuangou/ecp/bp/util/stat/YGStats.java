/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.util.stat;

import com.brinofen.stat.util.HiStats;

public class YGStats extends HiStats implements IStat {
	public static IStat getState(String server, String group, String name, String desc) {
		return new YGStats();
	}
}
