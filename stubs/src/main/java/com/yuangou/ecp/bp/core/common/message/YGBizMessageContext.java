/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.core.common.message;

import com.brinofen.message.HiMessageContext;

public class YGBizMessageContext extends HiMessageContext {
	public YGBizMessageContext(YGBizMessage currentMsg) {
		super(currentMsg);
	}

	@Override
	public YGBizMessage getCurrentMsg() {
		return (YGBizMessage) super.getCurrentMsg();
	}
}
