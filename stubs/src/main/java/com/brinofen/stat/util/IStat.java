/*
 * Stand-in for the platform's call statistics (no registry serves the platform).
 */
package com.brinofen.stat.util;

public interface IStat {
	void once(long elapsedMillis);
}
