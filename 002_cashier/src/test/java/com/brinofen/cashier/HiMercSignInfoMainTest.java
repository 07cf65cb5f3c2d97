/*
 * Runs HiMercSignInfo.main with System.out captured and expects exactly one line, 0:BILL_AMT.
 */
package com.brinofen.cashier;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class HiMercSignInfoMainTest {
	@Test
	public void mainSplitsItsSample() {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			HiMercSignInfo.main(new String[0]);
		} finally {
			// Restored in finally so a throwing main cannot leave the output captured.
			System.setOut(out);
		}
		assertEquals("0:BILL_AMT" + System.lineSeparator(), bytes.toString());
	}
}
