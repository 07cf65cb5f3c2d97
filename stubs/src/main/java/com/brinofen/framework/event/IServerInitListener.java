/*
 * Stand-in for the platform's server init listener (no registry serves the platform).
 */
package com.brinofen.framework.event;

import com.brinofen.exception.HiException;

public interface IServerInitListener {
	void serverInit(ServerEvent event) throws HiException;
}
