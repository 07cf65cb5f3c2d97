package com.aldalin.ecp.app.cashier;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 digest for the MD5 signature type.
 */
public class MrMD5CryptUtil {
	/** The hex MD5 digest of the bytes. */
	public String cryptsxfMd5(byte[] data) {
		return DigestUtils.md5Hex(data);
	}
}
