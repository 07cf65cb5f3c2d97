/*
 * Stand-in for the platform's JSON row (no registry serves the platform), over a Gson object.
 */
package com.brinofen.ics.datafmt.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

public class HiJSONObject {
	private final JsonObject _json;

	public HiJSONObject(JsonObject json) {
		_json = json;
	}

	/** Wraps a member object as this object's own kind. */
	protected HiJSONObject newObject(JsonObject json) {
		return new HiJSONObject(json);
	}

	/** The member objects, each itself such an object. */
	public Enumeration<HiJSONObject> elements() {
		Vector<HiJSONObject> members = new Vector<HiJSONObject>();
		for (Map.Entry<String, JsonElement> e : _json.entrySet()) {
			if (e.getValue().isJsonObject()) {
				members.add(newObject(e.getValue().getAsJsonObject()));
			}
		}
		return members.elements();
	}

	/** The member object under key, or null. */
	public HiJSONObject getObject(String key) {
		JsonElement e = _json.get(key);
		return e != null && e.isJsonObject() ? newObject(e.getAsJsonObject()) : null;
	}

	/** A member's text, null when absent. */
	public String getString(String key) {
		JsonElement e = _json.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}
}
