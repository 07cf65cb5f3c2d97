/*
 * Stand-in for the platform's logger (no registry serves the platform): it writes through
 * java.util.logging.
 */
package com.brinofen.hilog4j;

import java.util.logging.Level;

public class Logger {
	private final java.util.logging.Logger _log;

	protected Logger(String name) {
		_log = java.util.logging.Logger.getLogger(name);
	}

	public boolean isDebugEnabled() {
		return _log.isLoggable(Level.FINE);
	}

	public boolean isInfoEnabled() {
		return _log.isLoggable(Level.INFO);
	}

	public void debug(Object msg) {
		_log.log(Level.FINE, String.valueOf(msg));
	}

	public void info(Object msg) {
		_log.log(Level.INFO, String.valueOf(msg));
	}

	public void info(Object msg, Throwable t) {
		_log.log(Level.INFO, String.valueOf(msg), t);
	}

	public void warn(Object msg) {
		_log.log(Level.WARNING, String.valueOf(msg));
	}

	public void error(Object msg) {
		_log.log(Level.SEVERE, String.valueOf(msg));
	}

	public void error(Object msg, Throwable t) {
		_log.log(Level.SEVERE, String.valueOf(msg), t);
	}
}
