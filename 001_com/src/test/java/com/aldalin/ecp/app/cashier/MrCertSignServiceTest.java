/*
 * Runs the certificate service against real key files under the HWORKDIR system property. Server
 * signatures from signFromCert are checked with verify and verifySign. Merchant signatures made
 * from a .p12 file are checked against another issuer's certificate, an expired one and a CRL
 * file. The tests also cover RSA decryption of Base64 text and the hex output of sign. Each test
 * gets a new service that setUp has loaded from cert.properties. signAsMerchant sets the merchant
 * file and password before signing, because signFromMercCert reads both from the service.
 */
package com.aldalin.ecp.app.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.security.bssp.ext.CACrtCertTool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MrCertSignServiceTest {
	static final String MERCHANT = "888000000000001";
	/**
	 * Evaluated when the class loads, so HWORKDIR must already be set; if it is not, string
	 * concatenation makes the path start with "null".
	 */
	static final String CERT_DIR = System.getProperty("HWORKDIR") + "/app/cert/";
	private MrCertSignService _service;
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		_service = new MrCertSignService();
		_service.loadConfigFile();
	}

	/**
	 * The certificate is read after signing, so the pair holds the signature and the certificate
	 * text that getMercCertNew gives for the key that just signed.
	 */
	private String[] signAsMerchant(String p12, String data) throws Exception {
		_service.set_mercCertFile(p12);
		_service.set_mercCertPass("merc123456");
		String sign = _service.signFromMercCert(data);
		return new String[] { sign, _service.getMercCertNew() };
	}

	private static String fixture(String name) {
		return MrCertSignServiceTest.class.getResource("/" + name).getPath();
	}

	@Test
	public void serverSignatureVerifiesWithTheServerCertificate() throws Exception {
		String sign = _service.signFromCert("amount=100&orderId=A1", "GBK");
		String cert = _service.getPubCertNew();
		// Both getters are expected to give the same server certificate text.
		assertEquals(_service.getPubCert(), cert);
		assertTrue(_service.verify("amount=100&orderId=A1", sign, cert));
		// A changed amount fails, and so does a certificate value that is not a whole certificate;
		// verify returns false rather than throwing.
		assertFalse(_service.verify("amount=101&orderId=A1", sign, cert));
		assertFalse(_service.verify("amount=100&orderId=A1", sign, "3082"));

		// the bytes signed are those of the request's charset
		String gbk = _service.signFromCert("orderId=订单", "GBK");
		// The six-argument form takes a name to match, a Y/N flag and the charset, and here it
		// must be given the same charset that was used to sign.
		assertTrue(_service.verifySign(_service.getPubCertNew(), "orderId=订单", gbk, "IPS Server", "N", "GBK"));
	}

	@Test
	public void merchantSignatureVerifiesOnlyWithAValidMerchantCertificate() throws Exception {
		String[] good = signAsMerchant(CERT_DIR + "merchant.p12", "orderId=A1");
		// The five-argument verifySign and the six-argument form with Y both check the merchant
		// name, and AcctverifySign takes no charset. Each rejects a changed orderId.
		assertTrue(_service.verifySign(good[1], "orderId=A1", good[0], MERCHANT, "UTF-8"));
		assertTrue(_service.verifySign(good[1], "orderId=A1", good[0], MERCHANT, "Y", "UTF-8"));
		assertTrue(_service.AcctverifySign(good[1], "orderId=A1", good[0], MERCHANT, "Y"));
		assertFalse(_service.verifySign(good[1], "orderId=A2", good[0], MERCHANT, "UTF-8"));
		assertFalse(_service.AcctverifySign(good[1], "orderId=A2", good[0], MERCHANT, "N"));

		// The certificate from the other.p12 fixture is refused by all three forms, even with the
		// name check set to N.
		String[] otherRoot = signAsMerchant(fixture("other.p12"), "orderId=A1");
		assertFalse(_service.verifySign(otherRoot[1], "orderId=A1", otherRoot[0], MERCHANT, "UTF-8"));
		assertFalse(_service.verifySign(otherRoot[1], "orderId=A1", otherRoot[0], MERCHANT, "N", "UTF-8"));
		assertFalse(_service.AcctverifySign(otherRoot[1], "orderId=A1", otherRoot[0], MERCHANT, "N"));

		String[] expired = signAsMerchant(fixture("expired.p12"), "orderId=A1");
		assertFalse(_service.verifySign(expired[1], "orderId=A1", expired[0], MERCHANT, "UTF-8"));
		assertFalse(_service.verifySign(expired[1], "orderId=A1", expired[0], MERCHANT, "N", "UTF-8"));
		assertFalse(_service.AcctverifySign(expired[1], "orderId=A1", expired[0], MERCHANT, "N"));

		// Once setCrlFile names the revoked.pem fixture on this instance, the certificate that
		// passed above is refused by all three forms as well.
		_service.setCrlFile(fixture("revoked.pem"));
		assertFalse(_service.verifySign(good[1], "orderId=A1", good[0], MERCHANT, "UTF-8"));
		assertFalse(_service.verifySign(good[1], "orderId=A1", good[0], MERCHANT, "N", "UTF-8"));
		assertFalse(_service.AcctverifySign(good[1], "orderId=A1", good[0], MERCHANT, "N"));
	}

	@Test
	public void missingSignatureOrCertificateIsRefused() throws Exception {
		String[] good = signAsMerchant(CERT_DIR + "merchant.p12", "orderId=A1");
		// A null signature or a null certificate gives false, not an exception.
		assertFalse(_service.verifySign(good[1], "orderId=A1", null, MERCHANT, "UTF-8"));
		assertFalse(_service.verifySign(null, "orderId=A1", good[0], MERCHANT, "UTF-8"));
		assertFalse(_service.verifySign(good[1], "orderId=A1", null, MERCHANT, "N", "UTF-8"));
		assertFalse(_service.AcctverifySign(good[1], "orderId=A1", null, MERCHANT, "N"));
	}

	@Test
	public void distinguishedNameIsCheckedOnlyWhenAsked() throws Exception {
		String[] good = signAsMerchant(CERT_DIR + "merchant.p12", "orderId=A1");
		// With another merchant id, the default and Y forms refuse and N accepts. AcctverifySign
		// follows the same Y/N rule for an arbitrary name.
		assertFalse(_service.verifySign(good[1], "orderId=A1", good[0], "888000000000002", "UTF-8"));
		assertFalse(_service.verifySign(good[1], "orderId=A1", good[0], "888000000000002", "Y", "UTF-8"));
		assertTrue(_service.verifySign(good[1], "orderId=A1", good[0], "888000000000002", "N", "UTF-8"));
		assertFalse(_service.AcctverifySign(good[1], "orderId=A1", good[0], "user-1", "Y"));
		assertTrue(_service.AcctverifySign(good[1], "orderId=A1", good[0], "user-1", "N"));

		// checkMerchantId=false in cert.properties turns the check off
		String workDir = System.getProperty("HWORKDIR");
		File work = _tmp.newFolder();
		new File(work, "app/cert").mkdirs();
		// ISO-8859-1 maps each byte to one char and back, so the copy keeps the file's bytes apart
		// from the placeholder swap and the appended line. The placeholder is replaced with the
		// real directory so that certificate paths still resolve from the temporary folder.
		String config = new String(Files.readAllBytes(Paths.get(CERT_DIR, "cert.properties")), StandardCharsets.ISO_8859_1);
		Files.write(Paths.get(work.getPath(), "app/cert/cert.properties"),
				(config.replace("${HWORKDIR}", workDir) + "checkMerchantId=false\n").getBytes(StandardCharsets.ISO_8859_1));
		// HWORKDIR is restored in finally so that later tests see the real directory even if
		// loading fails. The setting read here stays on this service.
		System.setProperty("HWORKDIR", work.getPath());
		try {
			_service.loadConfigFile();
		} finally {
			System.setProperty("HWORKDIR", workDir);
		}
		// With checkMerchantId=false loaded, the five-argument form now accepts the other merchant
		// id.
		assertTrue(_service.verifySign(good[1], "orderId=A1", good[0], "888000000000002", "UTF-8"));
	}

	@Test
	public void merchantSigningFailsWithAWrongPassword() {
		_service.set_mercCertFile(CERT_DIR + "merchant.p12");
		_service.set_mercCertPass("wrong");
		// A wrong password makes signFromMercCert return null instead of throwing.
		assertNull(_service.signFromMercCert("orderId=A1"));
	}

	@Test
	public void decryptDataGivesBackTextEncryptedWithTheServerCertificate() throws Exception {
		// The text is encrypted with the public key of server.p12 under RSA/ECB/PKCS1Padding, so
		// decryptData has to reverse exactly that padding.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new CACrtCertTool(CERT_DIR + "server.p12").getCert().getPublicKey());
		String text = "pin=123456";
		String base64 = Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		assertEquals(text, _service.decryptData(base64, "UTF-8"));

		// two RSA blocks, decrypted one after the other
		String first = "a".repeat(200), second = "b".repeat(30);
		// Each doFinal call gives one ciphertext as long as the key modulus, whatever the
		// plaintext length. That fixed length is what lets the concatenated bytes be split back
		// into the two blocks.
		byte[] block1 = cipher.doFinal(first.getBytes(StandardCharsets.UTF_8));
		byte[] block2 = cipher.doFinal(second.getBytes(StandardCharsets.UTF_8));
		byte[] both = new byte[block1.length + block2.length];
		System.arraycopy(block1, 0, both, 0, block1.length);
		System.arraycopy(block2, 0, both, block1.length, block2.length);
		assertEquals(first + second, _service.decryptData(Base64.getEncoder().encodeToString(both), "UTF-8"));
	}

	@Test
	public void signGivesAHexSignatureFromTheSigningDevice() throws Exception {
		// 512 upper-case hex digits are a 256-byte signature.
		assertTrue(_service.sign("orderId=A1").matches("[0-9A-F]{512}"));
	}
}
