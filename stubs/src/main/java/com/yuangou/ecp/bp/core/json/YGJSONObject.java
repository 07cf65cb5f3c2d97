/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.core.json;

import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.google.gson.JsonObject;

public class YGJSONObject extends HiJSONObject {
	public YGJSONObject(JsonObject json) {
		super(json);
	}

	@Override
	protected HiJSONObject newObject(JsonObject json) {
		return new YGJSONObject(json);
	}
}
