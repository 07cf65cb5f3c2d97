/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.bpservice.param.info;

import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.ics.param.info.HiParamMain;
import com.google.gson.JsonObject;
import com.yuangou.ecp.bp.core.json.YGJSONObject;

import java.io.IOException;

public class YGParamMain extends HiParamMain {
	private static final YGParamMain INSTANCE = new YGParamMain();

	public static YGParamMain getInstance() {
		return INSTANCE;
	}

	@Override
	protected HiJSONObject newObject(JsonObject json) {
		return new YGJSONObject(json);
	}

	@Override
	public YGJSONObject getParam(String name) throws IOException {
		return (YGJSONObject) super.getParam(name);
	}

	@Override
	public YGJSONObject getParamObject(String name, String key) throws IOException {
		return (YGJSONObject) super.getParamObject(name, key);
	}
}
