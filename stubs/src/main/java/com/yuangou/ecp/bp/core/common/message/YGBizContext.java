/*
 * Stand-in for the platform's root context (no registry serves the platform): named properties.
 */
package com.yuangou.ecp.bp.core.common.message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YGBizContext {
	private static final YGBizContext ROOT = new YGBizContext();
	private final Map<String, Object> _properties = new ConcurrentHashMap<String, Object>();

	public static YGBizContext getRootContext() {
		return ROOT;
	}

	public Object getProperty(String name) {
		return _properties.get(name);
	}

	public void setProperty(String name, Object value) {
		_properties.put(name, value);
	}
}
