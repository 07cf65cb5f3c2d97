/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.core.common.message;

import com.brinofen.message.HiETFFactory;

public class YGEDBFactory extends HiETFFactory {
	public static YGEDB createETF() {
		return new YGEDB("ROOT");
	}

	public static YGEDB createETF(String text) {
		return parse(text, YGEDB::new);
	}
}
