/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.data.cache;

import com.brinofen.data.cache.HiDataCacheConfig;

public class YGDataCacheConfig extends HiDataCacheConfig {
	private static final YGDataCacheConfig INSTANCE = new YGDataCacheConfig();

	public static YGDataCacheConfig getInstance() {
		return INSTANCE;
	}
}
