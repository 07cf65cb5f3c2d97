/*
 * Stand-in for the platform's handler interface (no registry serves the platform), under the names
 * 001_com uses.
 */
package com.yuangou.ecp.bp.core.common.pubinterface;

import com.yuangou.ecp.bp.core.common.exception.YGException;
import com.yuangou.ecp.bp.core.common.message.YGBizMessageContext;

public interface IHandler {
	void process(YGBizMessageContext messageContext) throws YGException;
}
