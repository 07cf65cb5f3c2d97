/*
 * Stand-in for the platform's message texts (no registry serves the platform): the text of a code
 * is read from app/ips_messages.properties in the work dir, its args put in with MessageFormat.
 * A code without a text is answered by the code itself.
 */
package com.brinofen.util;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Properties;

public class HiStringManager {
	private static final HiStringManager MANAGER = new HiStringManager();

	protected HiStringManager() {
	}

	public static HiStringManager getManager() {
		return MANAGER;
	}

	public String getString(String code) {
		return getString(code, new String[0]);
	}

	public String getString(String code, String[] args) {
		Properties texts = new Properties();
		try (Reader in = Files.newBufferedReader(Paths.get(HiICSProperty.getWorkDir(), "app/ips_messages.properties"),
				StandardCharsets.UTF_8)) {
			texts.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		String text = texts.getProperty(code);
		return text == null ? code : MessageFormat.format(text, (Object[]) args);
	}
}
