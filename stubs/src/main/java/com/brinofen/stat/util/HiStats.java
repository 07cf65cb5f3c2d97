/*
 * Stand-in for the platform's call statistics (no registry serves the platform): counts the calls
 * and the time they took.
 */
package com.brinofen.stat.util;

import java.util.concurrent.atomic.AtomicLong;

public class HiStats implements IStat {
	private final AtomicLong _calls = new AtomicLong();
	private final AtomicLong _millis = new AtomicLong();

	public static IStat getState(String server, String group, String name, String desc) {
		return new HiStats();
	}

	public void once(long elapsedMillis) {
		_calls.incrementAndGet();
		_millis.addAndGet(elapsedMillis);
	}
}
