/*
 * Drives the version-control and merchant-security handlers. Both get one container init event
 * before any test, and each test then builds an ACCT message from ETF body text and runs a handler
 * in a new context. A refusal surfaces as a YGException whose message starts with a six-digit
 * code, which refusal cuts out so that each case compares codes. The tests cover version lookup
 * filling the STC header, MAC generation and checking, encryption of the m node and decryption
 * back into the body, and keeping the MAC and keys out of the log.
 */
package com.aldalin.ecp.app.cashier.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldalin.ecp.app.cashier.MrMercInfo;
import com.aldalin.ecp.app.cashier.MrMercInfos;
import com.yuangou.ecp.bp.core.common.exception.YGException;
import com.yuangou.ecp.bp.core.common.message.YGBizMessage;
import com.yuangou.ecp.bp.core.common.message.YGBizMessageContext;
import com.yuangou.ecp.bp.core.common.message.YGEDBFactory;
import com.yuangou.ecp.bp.core.common.yglog4j.YGLogger;
import com.yuangou.ecp.bp.core.framework.event.ContainerEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

/** The handlers as the platform runs them: init event first, then messages in a context. */
public class MrHandlersTest {
	/**
	 * Static and shared, so whatever containerInit loads is reused by every test.
	 */
	private static final MrAPIVerCtl VER_CTL = new MrAPIVerCtl();
	private static final MrMercSecurity SECURITY = new MrMercSecurity();

	interface Step {
		void run(YGBizMessageContext context) throws YGException;
	}

	@BeforeClass
	public static void init() throws Exception {
		ContainerEvent event = new ContainerEvent(YGLogger.getLogger("IPOS.test"));
		VER_CTL.containerInit(event);
		SECURITY.containerInit(event);
	}

	private static YGBizMessage message(String body) {
		YGBizMessage msg = new YGBizMessage("ACCT", "ips");
		msg.setBody(YGEDBFactory.createETF(body));
		return msg;
	}

	/** Runs the step on the message and answers the code it refused with, or null. */
	private static String refusal(Step step, YGBizMessage msg) {
		try {
			step.run(new YGBizMessageContext(msg));
			return null;
		} catch (YGException e) {
			// Assumes the message is at least six characters long; a shorter one would throw
			// StringIndexOutOfBoundsException and fail the test.
			return e.getMessage().substring(0, 6);
		}
	}

	@Test
	public void versionControlSetsTheRowsTransactionCode() throws Exception {
		YGBizMessage msg = message("ROOT{version_no=1.0,partner_id=888000000000001,biz_type=AcctPay}");
		VER_CTL.process(new YGBizMessageContext(msg));
		// The transaction code is written both to the STC header and to TxnCd in the body.
		assertEquals("ACP001", msg.getHeadItem("STC"));
		assertEquals("ACP001", msg.getEDBBody().getChildValue("TxnCd"));

		// Another merchant with channel 0 resolves to a different row and code, ACP002.
		msg = message("ROOT{version_no=1.0,partner_id=888000000000002,biz_type=AcctPay,channel=0}");
		VER_CTL.process(new YGBizMessageContext(msg));
		assertEquals("ACP002", msg.getHeadItem("STC"));
	}

	@Test
	public void versionControlRefusesBadRequests() {
		YGBizMessage msg = message("ROOT{version_no=1.0,partner_id=,biz_type=AcctPay}");
		// The refusing code is also left in the body as RspCd.
		assertEquals("200003", refusal(VER_CTL::process, msg));
		assertEquals("200003", msg.getEDBBody().getChildValue("RspCd"));
		// An unknown channel or version gives 200004, and a biz_type with no transaction gives
		// 200005.
		assertEquals("200004", refusal(VER_CTL::process, message("ROOT{version_no=1.0,partner_id=888000000000001,biz_type=AcctPay,channel=9}")));
		assertEquals("200004", refusal(VER_CTL::process, message("ROOT{version_no=3.0,partner_id=888000000000001,biz_type=AcctPay}")));
		assertEquals("200005", refusal(VER_CTL::process, message("ROOT{version_no=1.0,partner_id=888000000000001,biz_type=AcctNoTxn}")));

		String workDir = System.getProperty("HWORKDIR");
		// The same request that succeeded above gives 200004 when HWORKDIR points at a missing
		// directory, so process reads HWORKDIR at request time. finally puts the property back.
		System.setProperty("HWORKDIR", workDir + "/no-such-dir");
		try {
			assertEquals("200004", refusal(VER_CTL::process, message("ROOT{version_no=1.0,partner_id=888000000000001,biz_type=AcctPay}")));
		} finally {
			System.setProperty("HWORKDIR", workDir);
		}
	}

	@Test
	public void generatedMacIsVerifiedAndAChangedOneRefused() throws Exception {
		YGBizMessage msg = message("ROOT{MercId=888000000000001,TxnCd=ACP001,OrderId=O1,Amount=100}");
		SECURITY.generateSign(new YGBizMessageContext(msg));
		String mac = msg.getEDBBody().getChildValue("hmac");
		// The MAC is 32 upper-case hex digits, which is 16 bytes.
		assertTrue(mac, mac.matches("[0-9A-F]{32}"));
		// verifySign accepts the message it just signed. Amount is one of ACP001's sign fields, so
		// changing it gives 200018.
		assertEquals(null, refusal(SECURITY::verifySign, msg));

		msg.getEDBBody().setChildValue("Amount", "101");
		assertEquals("200018", refusal(SECURITY::verifySign, msg));
		assertEquals("200018", msg.getEDBBody().getChildValue("RspCd"));
	}

	@Test
	public void expectedMacAndMerchantKeysStayOutOfTheLog() throws Exception {
		YGBizMessage right = message("ROOT{MercId=888000000000001,TxnCd=ACP001,OrderId=O1,Amount=100}");
		SECURITY.generateSign(new YGBizMessageContext(right));
		List<String> logged = new ArrayList<String>();
		Handler capture = new Handler() {
			@Override
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// Captures messages from the java.util.logging logger of the same name while a wrong MAC
		// is checked. The handler is removed in finally so other tests log as usual.
		Logger.getLogger("IPOS.test").addHandler(capture);
		try {
			assertEquals("200018", refusal(SECURITY::verifySign, message("ROOT{MercId=888000000000001,TxnCd=ACP001,OrderId=O1,Amount=100,HMAC=00}")));
		} finally {
			Logger.getLogger("IPOS.test").removeHandler(capture);
		}
		// The MAC that generateSign computed from identical fields must not appear in any captured
		// message.
		assertFalse(logged.toString(), logged.toString().contains(right.getEDBBody().getChildValue("hmac")));

		MrMercInfo info = new MrMercInfos().get("888000000000001");
		// toString of a merchant record must not contain its sign key or its encryption key.
		assertFalse(info.toString().contains(info.getSgnKey()));
		assertFalse(info.toString().contains(info.getEncKey()));
	}

	@Test
	public void macStepsRefuseMissingDataUnknownTransactionsAndMerchants() {
		// A body lacking fields that the step needs gives 200016. PAY001, which has no sign fields
		// in the table, gives 200017, and an unknown merchant gives 200011.
		assertEquals("200016", refusal(SECURITY::verifySign, message("ROOT{MercId=888000000000001,TxnCd=ACP001}")));
		assertEquals("200016", refusal(SECURITY::generateSign, message("ROOT{TxnCd=ACP001}")));
		assertEquals("200017", refusal(SECURITY::verifySign, message("ROOT{MercId=888000000000001,TxnCd=PAY001,HMAC=00}")));
		assertEquals("200011", refusal(SECURITY::generateSign, message("ROOT{MercId=123,TxnCd=ACP001}")));
	}

	@Test
	public void encryptedNodeDecryptsBackIntoTheBody() throws Exception {
		YGBizMessage msg = message("ROOT{MercId=888000000000001,m{CardNo=6222000011112222,Pin=123456}}");
		// encrypt needs both this header and an m node: the tests below get 200015 when either one
		// is missing.
		msg.setHeadItem("ECL", "1");
		SECURITY.encrypt(new YGBizMessageContext(msg));
		String text = msg.getEDBBody().getChildValue("m");
		assertTrue(text, text.matches("[0-9A-F]+"));
		// encrypt replaces the m node's children with one hex text value.
		assertEquals(0, msg.getEDBBody().getChildNode("m").getChildNodes().size());

		// decrypt reads its input under other names (mercId, EncryptLevel and upper-case M).
		// Afterwards the body holds only the decrypted m node, and EncryptLevel has moved into the
		// ECL header.
		msg = message("ROOT{mercId=888000000000001,EncryptLevel=2,M=" + text + "}");
		SECURITY.decrypt(new YGBizMessageContext(msg));
		assertEquals("m{CardNo=6222000011112222,Pin=123456}", msg.getEDBBody().toString());
		assertEquals("2", msg.getHeadItem("ECL"));
	}

	@Test
	public void encryptionStepsRefuseMissingData() {
		YGBizMessage noNode = message("ROOT{MercId=888000000000001}");
		noNode.setHeadItem("ECL", "1");
		assertEquals("200015", refusal(SECURITY::encrypt, noNode));
		assertEquals("200015", refusal(SECURITY::encrypt, message("ROOT{MercId=888000000000001,m{Pin=1}}")));
		// EncryptLevel without an M value gives 200010.
		assertEquals("200010", refusal(SECURITY::decrypt, message("ROOT{mercId=888000000000001,EncryptLevel=1}")));
	}
}
