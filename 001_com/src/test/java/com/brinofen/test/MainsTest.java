/*
 * Runs three command-line mains in-process and checks what they print, with each main running
 * while System.out is swapped for an in-memory buffer that output puts back afterwards. One test
 * first writes a base64 certificate file at CERT before its main runs, and tearDown deletes that
 * file after every test.
 */
package com.brinofen.test;

import static org.junit.Assert.assertTrue;

import com.aldalin.ecp.app.cashier.MrMercSignInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;

import com.security.bssp.ext.CACrtCertTool;

/** The mains, run as a user runs them; the tests run in target/, where D:/certs is a relative path. */
public class MainsTest {
	private static final Path CERT = Paths.get("D:/certs/server.p12");
	/**
	 * Captured when JUnit builds the instance for each test, before any swap, so output can
	 * restore the real stream.
	 */
	private final PrintStream _out = System.out;

	interface Main {
		void run() throws Exception;
	}

	/**
	 * Autoflush pushes each println into the buffer. The finally restores System.out even when
	 * main throws, and the bytes decode with the platform default charset.
	 */
	private String output(Main main) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			main.run();
		} finally {
			System.setOut(_out);
		}
		return bytes.toString();
	}

	@After
	public void tearDown() throws Exception {
		// deleteIfExists does not fail in tests that never wrote the file.
		Files.deleteIfExists(CERT);
	}

	@Test
	public void rsaTestVerifiesItsBuiltInSignature() throws Exception {
		String out = output(() -> HiRSATest.main(new String[0]));
		assertTrue(out, out.contains("return:[0]\ntrue"));
	}

	@Test
	public void certTestPrintsTheBase64Certificate() throws Exception {
		byte[] der = new CACrtCertTool(System.getProperty("HWORKDIR") + "/app/cert/server.p12").getCert().getEncoded();
		Files.createDirectories(CERT.getParent());
		// The MIME encoder wraps the base64 text of the DER bytes into lines of at most 76
		// characters.
		Files.write(CERT, Base64.getMimeEncoder().encode(der));
		String out = output(() -> HiCertTest.main(new String[0]));
		assertTrue(out, out.contains("CN=IPS Server"));
	}

	@Test
	public void mercSignInfoSplitsItsSample() throws Exception {
		String out = output(() -> MrMercSignInfo.main(new String[0]));
		// The match is exact, so any extra printed output fails the test.
		assertTrue(out, out.equals("0:BILL_AMT" + System.lineSeparator()));
	}
}
