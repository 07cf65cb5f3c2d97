/*
 * Stand-in for the platform's server init event (no registry serves the platform).
 */
package com.brinofen.framework.event;

import com.brinofen.hilog4j.Logger;

public class ServerEvent {
	private final Logger _log;

	public ServerEvent(Logger log) {
		_log = log;
	}

	public Logger getLog() {
		return _log;
	}
}
