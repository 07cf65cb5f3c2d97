/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.core.common.exception;

import com.brinofen.exception.HiException;

public class YGException extends HiException {
	public YGException(String code) {
		super(code);
	}

	public YGException(String code, String arg) {
		super(code, arg);
	}

	public YGException(String code, String arg, Throwable cause) {
		super(code, arg, cause);
	}
}
