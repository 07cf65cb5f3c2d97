/*
 * Stand-in for the platform's message (no registry serves the platform): head items and a tree body.
 */
package com.brinofen.message;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HiMessage {
	private final String _requestId = UUID.randomUUID().toString().replace("-", "");
	private final String _serverName;
	private final String _msgType;
	private final Map<String, Object> _head = new HashMap<String, Object>();
	private HiETF _body;

	public HiMessage(String serverName, String msgType) {
		_serverName = serverName;
		_msgType = msgType;
	}

	public String getRequestId() {
		return _requestId;
	}

	public HiETF getETFBody() {
		return _body;
	}

	public void setBody(HiETF body) {
		_body = body;
	}

	public void setHeadItem(String name, Object value) {
		_head.put(name, value);
	}

	public String getHeadItem(String name) {
		Object value = _head.get(name);
		return value == null ? null : value.toString();
	}

	@Override
	public String toString() {
		return "[" + _requestId + "][" + _serverName + "][" + _msgType + "] " + _head.keySet() + " " + _body;
	}
}
