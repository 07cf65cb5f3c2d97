/*
 * Stand-in for the platform's message tree helpers (no registry serves the platform).
 */
package com.brinofen.message;

public class HiETFUtils {
	/** The root's children as name=value joined by &amp;. */
	public static String etf2form(HiETF root) {
		StringBuilder sb = new StringBuilder();
		for (HiETF child : root.getChildNodes()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(child.getName()).append('=').append(child.getValue() == null ? "" : child.getValue());
		}
		return sb.toString();
	}
}
