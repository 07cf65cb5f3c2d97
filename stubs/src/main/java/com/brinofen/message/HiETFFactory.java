/*
 * Stand-in for the platform's message tree factory (no registry serves the platform).
 */
package com.brinofen.message;

import java.util.function.Function;

public class HiETFFactory {
	public static HiETF createETF() {
		return new HiETF("ROOT");
	}

	/** Parses the text form of HiETF.toString() back into a tree. */
	public static HiETF createETF(String text) {
		return parse(text, HiETF::new);
	}

	protected static <T extends HiETF> T parse(String text, Function<String, T> newRoot) {
		int[] pos = { 0 };
		T root = newRoot.apply(HiETF.token(text, pos));
		root.read(text, pos);
		if (pos[0] != text.length()) {
			throw new IllegalArgumentException("not a message tree text: " + text);
		}
		return root;
	}
}
