/*
 * Stand-in for the CA toolkit (no registry serves it), over the JDK's own crypto.
 */
package com.security.bssp.ext;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

public class HexStringByte {
	public static String byteToHex(byte[] bytes) {
		return HexFormat.of().withUpperCase().formatHex(bytes);
	}

	public static byte[] hexToByte(byte[] asciiHex) {
		return HexFormat.of().parseHex(new String(asciiHex, StandardCharsets.US_ASCII));
	}
}
