/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.core.common.message;

import com.brinofen.message.HiETF;

public class YGEDB extends HiETF {
	YGEDB(String name) {
		super(name);
	}

	@Override
	protected HiETF newNode(String name) {
		return new YGEDB(name);
	}

	@Override
	public YGEDB getChildNode(String name) {
		return (YGEDB) super.getChildNode(name);
	}
}
