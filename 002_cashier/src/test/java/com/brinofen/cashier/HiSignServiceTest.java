/*
 * Checks HiSignService against real certificates. A merchant signature must be accepted when the
 * body names the merchant in MERC_ID, and a response signature made for a version with no response
 * sign fields must verify over an empty text.
 */
package com.brinofen.cashier;

import static org.junit.Assert.assertTrue;

import com.brinofen.hilog4j.HiLog;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;

import org.junit.Test;

public class HiSignServiceTest {

	@Test
	public void rsaMerchantMayBeNamedInTheFallbackField() throws Exception {
		HiCertSignService certs = new HiCertSignService();
		certs.set_mercCertFile(System.getProperty("HWORKDIR") + "/app/cert/merchant.p12");
		certs.set_mercCertPass("merc123456");
		HiETF root = HiETFFactory.createETF("ROOT{MERC_ID=888000000000001,orderId=A1}");
		// The signed text orderId=A1 covers exactly the one field listed in the version's request
		// sign fields.
		root.setChildValueBase("merchantSign", certs.signFromMercCert("orderId=A1"));
		root.setChildValueBase("merchantCert", certs.getMercCertNew());
		HiAPIVersion version = new HiAPIVersion();
		version.setRqSgnFlds("orderId");
		assertTrue(new HiSignService(HiLog.getLogger("IPOS.test")).verifySign(version, root, "UTF-8"));
	}

	@Test
	public void versionWithoutResponseSignFieldsSignsAnEmptyText() throws Exception {
		HiETF root = HiETFFactory.createETF("ROOT{merchantId=888000000000001}");
		String sign = new HiSignService(HiLog.getLogger("IPOS.test")).sign(new HiAPIVersion(), root, "UTF-8");
		// serverCert is read back from root, so sign is expected to store the server certificate
		// there.
		assertTrue(new HiCertSignService().verify("", sign, root.getChildValueBase("serverCert")));
	}
}
