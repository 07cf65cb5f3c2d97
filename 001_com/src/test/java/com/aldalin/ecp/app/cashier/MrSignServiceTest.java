/*
 * Ties MrSignService to MrCertSignService. An RSA request that names its merchant only in merc_id
 * still verifies. A version with no response sign fields is signed over empty text, and the
 * serverCert that sign leaves in the root verifies that signature.
 */
package com.aldalin.ecp.app.cashier;

import static org.junit.Assert.assertTrue;

import com.yuangou.ecp.bp.core.common.message.YGEDB;
import com.yuangou.ecp.bp.core.common.message.YGEDBFactory;
import com.yuangou.ecp.bp.core.common.yglog4j.YGLogger;

import org.junit.Test;

public class MrSignServiceTest {

	@Test
	public void rsaMerchantMayBeNamedInTheFallbackField() throws Exception {
		MrCertSignService certs = new MrCertSignService();
		certs.set_mercCertFile(System.getProperty("HWORKDIR") + "/app/cert/merchant.p12");
		certs.set_mercCertPass("merc123456");
		YGEDB root = YGEDBFactory.createETF("ROOT{merc_id=888000000000001,orderId=A1}");
		root.setChildValueBase("merchantSign", certs.signFromMercCert("orderId=A1"));
		root.setChildValueBase("merchantCert", certs.getMercCertNew());
		MrAPIVersion version = new MrAPIVersion();
		// Only orderId is a request sign field, so the text verified must be exactly orderId=A1,
		// the same text signed above.
		version.setRqSgnFlds("orderId");
		assertTrue(new MrSignService(YGLogger.getLogger("IPOS.test")).verifySign(version, root, "UTF-8"));
	}

	@Test
	public void versionWithoutResponseSignFieldsSignsAnEmptyText() throws Exception {
		YGEDB root = YGEDBFactory.createETF("ROOT{merchantId=888000000000001}");
		String sign = new MrSignService(YGLogger.getLogger("IPOS.test")).sign(new MrAPIVersion(), root, "UTF-8");
		assertTrue(new MrCertSignService().verify("", sign, root.getChildValueBase("serverCert")));
	}
}
