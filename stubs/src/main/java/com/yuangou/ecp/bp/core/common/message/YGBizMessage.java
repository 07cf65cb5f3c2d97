/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.core.common.message;

import com.brinofen.message.HiMessage;

public class YGBizMessage extends HiMessage {
	public YGBizMessage(String serverName, String msgType) {
		super(serverName, msgType);
	}

	public YGEDB getEDBBody() {
		return (YGEDB) getETFBody();
	}
}
