/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.web.common;

import com.brinofen.web.atc.HiETF2HashMapList;
import com.yuangou.ecp.bp.core.common.message.YGEDB;

public class YGETF2HashMapList extends HiETF2HashMapList {
	public YGETF2HashMapList(YGEDB root) {
		super(root);
	}
}
