/*
 * Stand-in for the CA toolkit (no registry serves it), over the JDK's own crypto.
 */
package com.security.bssp.ext;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Collections;

import com.security.bssp.ex.SecurityException;

/** The key and certificate of a PKCS#12 file. */
public class CAP12CertTool {
	private PrivateKey _key;
	private X509Certificate _cert;

	public CAP12CertTool(String path, String password) throws FileNotFoundException, SecurityException {
		InputStream in = new FileInputStream(path);
		try (in) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, password.toCharArray());
			for (String alias : Collections.list(ks.aliases())) {
				if (ks.isKeyEntry(alias)) {
					_key = (PrivateKey) ks.getKey(alias, password.toCharArray());
					_cert = (X509Certificate) ks.getCertificate(alias);
					return;
				}
			}
			throw new SecurityException("no key in " + path);
		} catch (IOException | GeneralSecurityException e) {
			throw new SecurityException(path + ": " + e.getMessage());
		}
	}

	public X509Certificate getCert() {
		return _cert;
	}

	public PrivateKey getPrivateKey() {
		return _key;
	}

	/** A SHA1withRSA signature of data. */
	public byte[] getSignData(byte[] data) throws SecurityException {
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(_key);
			s.update(data);
			return s.sign();
		} catch (GeneralSecurityException e) {
			throw new SecurityException(e.getMessage());
		}
	}
}
