/*
 * Stand-in for the CA toolkit (no registry serves it), over the JDK's own crypto.
 */
package com.security.bssp.ext;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

import com.security.bssp.ex.SecurityException;

public class SignatureExt {
	/** True when sig is a SHA1withRSA signature of data by the certificate's key. */
	public boolean verifySignatureWithCert(X509Certificate cert, byte[] sig, byte[] data) throws SecurityException {
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(cert.getPublicKey());
			s.update(data);
			return s.verify(sig);
		} catch (SignatureException e) {
			return false;
		} catch (GeneralSecurityException e) {
			throw new SecurityException(e.getMessage());
		}
	}

	/** True when cert is signed by root's key. */
	public boolean verifyCert(X509Certificate cert, X509Certificate root) throws SecurityException {
		try {
			cert.verify(root.getPublicKey());
			return true;
		} catch (SignatureException | InvalidKeyException e) {
			return false;
		} catch (GeneralSecurityException e) {
			throw new SecurityException(e.getMessage());
		}
	}
}
