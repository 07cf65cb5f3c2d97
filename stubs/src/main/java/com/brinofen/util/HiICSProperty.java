/*
 * Stand-in for the platform's properties (no registry serves the platform): the work dir is the
 * HWORKDIR system property, and a ${name} macro is the system property of that name.
 */
package com.brinofen.util;

public class HiICSProperty {
	public static String getWorkDir() {
		return System.getProperty("HWORKDIR");
	}

	public static String getProperty(String name) {
		return System.getProperty(name);
	}
}
