/*
 * Stand-in for the CA toolkit (no registry serves it), over the JDK's own crypto. signFromEm stands
 * in for a signing device: a plain stand-in that keeps one RSA key per private key index in memory.
 */
package com.security.bssp.ext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.security.bssp.ex.SecurityException;

public class SystemOperation {
	private static final Map<String, KeyPair> DEVICE_KEYS = new ConcurrentHashMap<String, KeyPair>();

	/** 0 when hexSignData is a SHA1withRSA signature of indata by the key of hexCert, else -1. */
	public int verify(MobileData md) throws SecurityException {
		X509Certificate cert;
		byte[] sig;
		try {
			cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(HexStringByte.hexToByte(md.getHexCert().getBytes())));
			sig = HexStringByte.hexToByte(md.getHexSignData().getBytes());
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new SecurityException("bad certificate or signature: " + e.getMessage());
		}
		return new SignatureExt().verifySignatureWithCert(cert, sig, md.getIndata().getBytes()) ? 0 : -1;
	}

	/** Signs indata with the key of the PKCS#12 file. */
	public MobileData getSignPack(String indata, String p12Path, String password) throws SecurityException {
		try {
			CAP12CertTool tool = new CAP12CertTool(p12Path, password);
			MobileData md = new MobileData();
			md.setIndata(indata);
			md.setHexCert(HexStringByte.byteToHex(tool.getCert().getEncoded()));
			md.setHexSignData(HexStringByte.byteToHex(tool.getSignData(indata.getBytes())));
			return md;
		} catch (FileNotFoundException | GeneralSecurityException e) {
			throw new SecurityException(e.getMessage());
		}
	}

	/** Signs indata with the device key under priIndex (a plain stand-in for the device). */
	public String signFromEm(MobileData md) throws SecurityException {
		try {
			KeyPair key = DEVICE_KEYS.get(md.getPriIndex());
			if (key == null) {
				KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
				gen.initialize(2048);
				DEVICE_KEYS.putIfAbsent(md.getPriIndex(), gen.generateKeyPair());
				key = DEVICE_KEYS.get(md.getPriIndex());
			}
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(key.getPrivate());
			s.update(md.getIndata().getBytes());
			return HexStringByte.byteToHex(s.sign());
		} catch (GeneralSecurityException e) {
			throw new SecurityException(e.getMessage());
		}
	}

	public static byte[] getBytesFromFile(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The certificate in Base64 text, with or without PEM armour. */
	public X509Certificate getBase64Cert(String base64) throws SecurityException {
		try {
			byte[] der = Base64.getMimeDecoder().decode(base64.replaceAll("-----[A-Z ]+-----", ""));
			return (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(der));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new SecurityException("bad Base64 certificate: " + e.getMessage());
		}
	}
}
