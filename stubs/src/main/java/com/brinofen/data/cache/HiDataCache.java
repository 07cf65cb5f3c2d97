/*
 * Stand-in for one of the platform's data caches (no registry serves the platform), over a
 * properties file.
 */
package com.brinofen.data.cache;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class HiDataCache {
	private final Path _file;

	HiDataCache(Path file) {
		_file = file;
	}

	/** The text under key, or null. */
	public String getValue(String key) {
		Properties values = new Properties();
		try (Reader in = Files.newBufferedReader(_file, StandardCharsets.UTF_8)) {
			values.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return values.getProperty(key);
	}
}
