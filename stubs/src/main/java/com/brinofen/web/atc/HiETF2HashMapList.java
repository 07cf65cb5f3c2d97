/*
 * Stand-in for the platform's tree-to-map view (no registry serves the platform): a leaf is its
 * value, a node with children a map of them.
 */
package com.brinofen.web.atc;

import com.brinofen.message.HiETF;

import java.util.LinkedHashMap;
import java.util.Map;

public class HiETF2HashMapList {
	private final HiETF _root;

	public HiETF2HashMapList(HiETF root) {
		_root = root;
	}

	public Map<String, Object> map() {
		return map(_root);
	}

	private static Map<String, Object> map(HiETF node) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (HiETF child : node.getChildNodes()) {
			map.put(child.getName(), child.getChildNodes().isEmpty() ? child.getValue() : map(child));
		}
		return map;
	}
}
