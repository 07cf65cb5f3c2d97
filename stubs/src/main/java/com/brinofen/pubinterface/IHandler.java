/*
 * Stand-in for the platform's handler interface (no registry serves the platform).
 */
package com.brinofen.pubinterface;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiMessageContext;

public interface IHandler {
	void process(HiMessageContext context) throws HiException;
}
