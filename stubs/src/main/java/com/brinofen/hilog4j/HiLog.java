/*
 * Stand-in for the platform's logger factory (no registry serves the platform).
 */
package com.brinofen.hilog4j;

public class HiLog {
	public static Logger getLogger(String name) {
		return new Logger(name);
	}

	public static Logger getErrorLogger(String name) {
		return new Logger(name);
	}
}
