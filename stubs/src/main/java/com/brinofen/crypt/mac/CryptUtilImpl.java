/*
 * Stand-in for the platform's MAC and DES helpers (no registry serves the platform): the MAC is
 * HmacMD5 under the key, DES is DES/ECB/PKCS5Padding under the key's first eight bytes; both give
 * upper-case hex.
 */
package com.brinofen.crypt.mac;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtilImpl {
	private static final HexFormat HEX = HexFormat.of().withUpperCase();

	public String cryptMd5(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
			return HEX.formatHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String cryptDes(String data, String key) {
		return HEX.formatHex(des(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), key));
	}

	public String decryptDes(String text, String key) {
		return new String(des(Cipher.DECRYPT_MODE, HEX.parseHex(text), key), StandardCharsets.UTF_8);
	}

	private static byte[] des(int mode, byte[] data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
