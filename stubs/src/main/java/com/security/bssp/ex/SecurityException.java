/*
 * Stand-in for the CA toolkit (no registry serves it), over the JDK's own crypto.
 */
package com.security.bssp.ex;

public class SecurityException extends Exception {
	public SecurityException(String message) {
		super(message);
	}
}
