/*
 * Stand-in for the platform's container init listener (no registry serves the platform), under the
 * names 001_com uses.
 */
package com.yuangou.ecp.bp.core.framework.event;

import com.yuangou.ecp.bp.core.common.exception.YGException;

public interface IContainerInitListener {
	void containerInit(ContainerEvent evt) throws YGException;
}
