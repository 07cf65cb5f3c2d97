/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.core.framework.event;

import com.brinofen.framework.event.ServerEvent;
import com.yuangou.ecp.bp.core.common.yglog4j.Logger;

public class ContainerEvent extends ServerEvent {
	public ContainerEvent(Logger log) {
		super(log);
	}

	@Override
	public Logger getLog() {
		return (Logger) super.getLog();
	}
}
