/*
 * Stand-in for the platform's data caches (no registry serves the platform): cache NAME is the file
 * app/cache/NAME.properties in the work dir.
 */
package com.brinofen.data.cache;

import com.brinofen.util.HiICSProperty;

import java.nio.file.Paths;

public class HiDataCacheConfig {
	private static final HiDataCacheConfig INSTANCE = new HiDataCacheConfig();

	protected HiDataCacheConfig() {
	}

	public static HiDataCacheConfig getInstance() {
		return INSTANCE;
	}

	public HiDataCache getDataCache(String name) {
		return new HiDataCache(Paths.get(HiICSProperty.getWorkDir(), "app/cache", name + ".properties"));
	}
}
