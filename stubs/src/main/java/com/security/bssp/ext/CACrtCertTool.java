/*
 * Stand-in for the CA toolkit (no registry serves it), over the JDK's own crypto.
 */
package com.security.bssp.ext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;

import com.security.bssp.ex.SecurityException;

/**
 * The certificate of a certificate file, or of a PKCS#12 file whose certificate is not
 * password-protected.
 */
public class CACrtCertTool {
	private X509Certificate _cert;

	public CACrtCertTool(String path) throws SecurityException {
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			throw new SecurityException("cannot read " + path);
		}
		try {
			_cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(bytes));
		} catch (CertificateException notACertificate) {
			try {
				KeyStore ks = KeyStore.getInstance("PKCS12");
				ks.load(new ByteArrayInputStream(bytes), null);
				for (String alias : Collections.list(ks.aliases())) {
					_cert = (X509Certificate) ks.getCertificate(alias);
					if (_cert != null) {
						return;
					}
				}
				throw new SecurityException("no certificate in " + path);
			} catch (IOException | GeneralSecurityException e) {
				throw new SecurityException(path + ": " + e.getMessage());
			}
		}
	}

	public X509Certificate getCert() {
		return _cert;
	}
}
