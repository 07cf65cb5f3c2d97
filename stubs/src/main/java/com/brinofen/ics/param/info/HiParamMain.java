/*
 * Stand-in for the platform's parameter service (no registry serves the platform): parameter NAME
 * is the JSON object in app/param/NAME.json in the work dir, read at each call.
 */
package com.brinofen.ics.param.info;

import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.util.HiICSProperty;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class HiParamMain {
	private static final HiParamMain INSTANCE = new HiParamMain();

	protected HiParamMain() {
	}

	public static HiParamMain getInstance() {
		return INSTANCE;
	}

	protected HiJSONObject newObject(JsonObject json) {
		return new HiJSONObject(json);
	}

	/** The whole parameter, or null when there is none. */
	public HiJSONObject getParam(String name) throws IOException {
		Path file = Paths.get(HiICSProperty.getWorkDir(), "app/param", name + ".json");
		if (!Files.exists(file)) {
			return null;
		}
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			return newObject(JsonParser.parseReader(in).getAsJsonObject());
		}
	}

	/** One member of the parameter; an unknown one is answered by an exception. */
	public HiJSONObject getParamObject(String name, String key) throws IOException {
		HiJSONObject param = getParam(name);
		HiJSONObject member = param == null ? null : param.getObject(key);
		if (member == null) {
			throw new IOException("parameter " + name + " has no member " + key);
		}
		return member;
	}
}
