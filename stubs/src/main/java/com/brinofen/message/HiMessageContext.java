/*
 * Stand-in for the platform's message context (no registry serves the platform).
 */
package com.brinofen.message;

public class HiMessageContext {
	private final HiMessage _currentMsg;

	public HiMessageContext(HiMessage currentMsg) {
		_currentMsg = currentMsg;
	}

	public HiMessage getCurrentMsg() {
		return _currentMsg;
	}
}
