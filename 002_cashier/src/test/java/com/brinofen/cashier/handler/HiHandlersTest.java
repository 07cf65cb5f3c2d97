/*
 * Checks the codes the version-control and security handlers refuse with, using messages built
 * from ETF text. Both handlers are static and initialised once for the class, so their loaded
 * state is shared by every test. refusal turns a thrown HiException into its six-character code,
 * or null when the step passes, and several tests also expect that code in the body's RSP_CD.
 */
package com.brinofen.cashier.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinofen.cashier.HiMercInfo;
import com.brinofen.cashier.HiMercInfos;
import com.brinofen.exception.HiException;
import com.brinofen.framework.event.ServerEvent;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

/** The handlers as the platform runs them: init event first, then messages in a context. */
public class HiHandlersTest {
	private static final HiAPIVerCtl VER_CTL = new HiAPIVerCtl();
	private static final HiMercSecurity SECURITY = new HiMercSecurity();

	interface Step {
		/**
		 * Shaped like the handler methods so they can be passed as method references.
		 */
		void run(HiMessageContext context) throws HiException;
	}

	@BeforeClass
	public static void init() throws Exception {
		ServerEvent event = new ServerEvent(HiLog.getLogger("IPOS.test"));
		VER_CTL.serverInit(event);
		SECURITY.serverInit(event);
	}

	private static HiMessage message(String body) {
		HiMessage msg = new HiMessage("ACCT", "ips");
		msg.setBody(HiETFFactory.createETF(body));
		return msg;
	}

	/** Runs the step on the message and answers the code it refused with, or null. */
	private static String refusal(Step step, HiMessage msg) {
		try {
			step.run(new HiMessageContext(msg));
			return null;
		} catch (HiException e) {
			// The first six characters hold the code. A message shorter than that would make
			// substring throw.
			return e.getMessage().substring(0, 6);
		}
	}

	@Test
	public void versionControlSetsTheRowsTransactionCode() throws Exception {
		HiMessage msg = message("ROOT{version_no=1.0,partner_id=888000000000001,biz_type=AcctPay}");
		VER_CTL.process(new HiMessageContext(msg));
		// The transaction code is expected both as the STC head item and as TXN_CD in the body.
		assertEquals("ACP001", msg.getHeadItem("STC"));
		assertEquals("ACP001", msg.getETFBody().getChildValue("TXN_CD"));

		// Merchant 888000000000002 with channel 0 maps to a different code, ACP002.
		msg = message("ROOT{version_no=1.0,partner_id=888000000000002,biz_type=AcctPay,channel=0}");
		VER_CTL.process(new HiMessageContext(msg));
		assertEquals("ACP002", msg.getHeadItem("STC"));
	}

	@Test
	public void versionControlRefusesBadRequests() {
		HiMessage msg = message("ROOT{version_no=1.0,partner_id=,biz_type=AcctPay}");
		// An empty partner_id gives 200003, channel 9 or version 3.0 give 200004, and an unknown
		// biz_type gives 200005.
		assertEquals("200003", refusal(VER_CTL::process, msg));
		assertEquals("200003", msg.getETFBody().getChildValue("RSP_CD"));
		assertEquals("200004", refusal(VER_CTL::process, message("ROOT{version_no=1.0,partner_id=888000000000001,biz_type=AcctPay,channel=9}")));
		assertEquals("200004", refusal(VER_CTL::process, message("ROOT{version_no=3.0,partner_id=888000000000001,biz_type=AcctPay}")));
		assertEquals("200005", refusal(VER_CTL::process, message("ROOT{version_no=1.0,partner_id=888000000000001,biz_type=AcctNoTxn}")));

		String workDir = System.getProperty("HWORKDIR");
		// With HWORKDIR pointing at a missing directory, even the known request is refused with
		// 200004. The finally restores the property for the other tests, which share the static
		// handlers.
		System.setProperty("HWORKDIR", workDir + "/no-such-dir");
		try {
			assertEquals("200004", refusal(VER_CTL::process, message("ROOT{version_no=1.0,partner_id=888000000000001,biz_type=AcctPay}")));
		} finally {
			System.setProperty("HWORKDIR", workDir);
		}
	}

	@Test
	public void generatedMacIsVerifiedAndAChangedOneRefused() throws Exception {
		HiMessage msg = message("ROOT{MERC_ID=888000000000001,TXN_CD=ACP001,ORDER_ID=O1,AMOUNT=100}");
		SECURITY.generateSign(new HiMessageContext(msg));
		String mac = msg.getETFBody().getChildValue("hmac");
		// 32 upper-case hex digits make a 16-byte MAC.
		assertTrue(mac, mac.matches("[0-9A-F]{32}"));
		assertEquals(null, refusal(SECURITY::verifySign, msg));

		// Changing AMOUNT after the MAC was made must fail verification.
		msg.getETFBody().setChildValue("AMOUNT", "101");
		assertEquals("200018", refusal(SECURITY::verifySign, msg));
		assertEquals("200018", msg.getETFBody().getChildValue("RSP_CD"));
	}

	@Test
	public void expectedMacAndMerchantKeysStayOutOfTheLog() throws Exception {
		HiMessage right = message("ROOT{MERC_ID=888000000000001,TXN_CD=ACP001,ORDER_ID=O1,AMOUNT=100}");
		// Computes the correct MAC for the same fields, so the check below can look for it in the
		// captured log.
		SECURITY.generateSign(new HiMessageContext(right));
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
		// Captures the raw messages logged to IPOS.test only while the wrongly signed message is
		// checked, and the finally removes the handler again.
		Logger.getLogger("IPOS.test").addHandler(capture);
		try {
			assertEquals("200018", refusal(SECURITY::verifySign, message("ROOT{MERC_ID=888000000000001,TXN_CD=ACP001,ORDER_ID=O1,AMOUNT=100,HMAC=00}")));
		} finally {
			Logger.getLogger("IPOS.test").removeHandler(capture);
		}
		assertFalse(logged.toString(), logged.toString().contains(right.getETFBody().getChildValue("hmac")));

		HiMercInfo info = new HiMercInfos().get("888000000000001");
		// The merchant's toString must contain neither key value.
		assertFalse(info.toString().contains(info.getSgnKey()));
		assertFalse(info.toString().contains(info.getEncKey()));
	}

	@Test
	public void macStepsRefuseMissingDataUnknownTransactionsAndMerchants() {
		// Missing data gives 200016 (no HMAC to verify, no MERC_ID to sign with), the unlisted
		// transaction PAY001 gives 200017, and the unknown merchant 123 gives 200011.
		assertEquals("200016", refusal(SECURITY::verifySign, message("ROOT{MERC_ID=888000000000001,TXN_CD=ACP001}")));
		assertEquals("200016", refusal(SECURITY::generateSign, message("ROOT{TXN_CD=ACP001}")));
		assertEquals("200017", refusal(SECURITY::verifySign, message("ROOT{MERC_ID=888000000000001,TXN_CD=PAY001,HMAC=00}")));
		assertEquals("200011", refusal(SECURITY::generateSign, message("ROOT{MERC_ID=123,TXN_CD=ACP001}")));
	}

	@Test
	public void encryptedNodeDecryptsBackIntoTheBody() throws Exception {
		HiMessage msg = message("ROOT{MERC_ID=888000000000001,m{CardNo=6222000011112222,Pin=123456}}");
		// With ECL set to 1, encrypt is expected to turn node m into one upper-case hex value with
		// no children.
		msg.setHeadItem("ECL", "1");
		SECURITY.encrypt(new HiMessageContext(msg));
		String text = msg.getETFBody().getChildValue("m");
		assertTrue(text, text.matches("[0-9A-F]+"));
		assertEquals(0, msg.getETFBody().getChildNode("m").getChildNodes().size());

		// Decryption reads other field names: mercId, EncryptLevel and M. Afterwards only the
		// rebuilt m node remains, and EncryptLevel 2 is copied into ECL.
		msg = message("ROOT{mercId=888000000000001,EncryptLevel=2,M=" + text + "}");
		SECURITY.decrypt(new HiMessageContext(msg));
		assertEquals("m{CardNo=6222000011112222,Pin=123456}", msg.getETFBody().toString());
		assertEquals("2", msg.getHeadItem("ECL"));
	}

	@Test
	public void encryptionStepsRefuseMissingData() {
		HiMessage noNode = message("ROOT{MERC_ID=888000000000001}");
		noNode.setHeadItem("ECL", "1");
		// encrypt refuses with 200015 both when ECL is set but m is missing and when m exists but
		// ECL is not set. decrypt without M gives 200010.
		assertEquals("200015", refusal(SECURITY::encrypt, noNode));
		assertEquals("200015", refusal(SECURITY::encrypt, message("ROOT{MERC_ID=888000000000001,m{Pin=1}}")));
		assertEquals("200010", refusal(SECURITY::decrypt, message("ROOT{mercId=888000000000001,EncryptLevel=1}")));
	}
}
