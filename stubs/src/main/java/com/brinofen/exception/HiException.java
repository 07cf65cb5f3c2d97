/*
 * Stand-in for the platform's checked exception (no registry serves the platform): a code and an
 * optional argument, both told by the message.
 */
package com.brinofen.exception;

public class HiException extends Exception {
	public HiException(String code) {
		super(code);
	}

	public HiException(String code, String arg) {
		super(code + ": " + arg);
	}

	public HiException(String code, String arg, Throwable cause) {
		super(code + ": " + arg, cause);
	}
}
