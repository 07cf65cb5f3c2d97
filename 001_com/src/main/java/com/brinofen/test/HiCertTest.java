/*
 * Reads a certificate file from a fixed local path and decodes its text as a Base64 certificate
 * through SystemOperation, then prints the result. A decoding failure prints the stack trace and
 * null is printed.
 */
package com.brinofen.test;

import com.security.bssp.ext.SystemOperation;

import java.io.File;
import java.security.cert.X509Certificate;

public class HiCertTest {

	public static void main(String[] args) 
	{
		System.out.println(getCert("D:/certs/server.p12"));
	}
	
	private static X509Certificate getCert(String crt_path)
			throws SecurityException {
		X509Certificate cert = null;

		SystemOperation so = new SystemOperation();
		byte[] certbyte = SystemOperation.getBytesFromFile(new File(crt_path));
		try {
			// The bytes become text in the platform default charset before decoding.
			cert = so.getBase64Cert(new String(certbyte));
		} catch (com.security.bssp.ex.SecurityException e) {
			e.printStackTrace();
		}
		return cert;
	}
}
