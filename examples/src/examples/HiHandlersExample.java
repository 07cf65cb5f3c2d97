/*
 * One ServerEvent goes to both handlers' serverInit before any message is handled. The first
 * message then shares one context through process, generateSign and verifySign, so each call sees
 * the body the call before it left. The value m has after encrypt on the second message becomes M
 * in the third message, which is decrypted. Any exception ends main, so no later output appears.
 */
package examples;

import com.brinofen.cashier.handler.HiAPIVerCtl;
import com.brinofen.cashier.handler.HiMercSecurity;
import com.brinofen.framework.event.ServerEvent;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

/**
 * Does the platform's part for the 002_cashier handlers: the init event, then one message through
 * version control, MAC signing and checking, and DES encryption and back. Run with HWORKDIR at
 * 002_cashier/work.
 */
public class HiHandlersExample {
	public static void main(String[] args) throws Exception {
		ServerEvent event = new ServerEvent(HiLog.getLogger("IPOS.example"));
		HiAPIVerCtl verCtl = new HiAPIVerCtl();
		verCtl.serverInit(event);
		HiMercSecurity security = new HiMercSecurity();
		security.serverInit(event);

		HiMessage msg = new HiMessage("ACCT", "ips");
		msg.setBody(HiETFFactory.createETF(
				"ROOT{version_no=1.0,partner_id=888000000000001,biz_type=AcctPay,MERC_ID=888000000000001,ORDER_ID=O1,AMOUNT=100}"));
		HiMessageContext context = new HiMessageContext(msg);
		verCtl.process(context);
		System.out.println("process:      STC=" + msg.getHeadItem("STC") + " TXN_CD=" + msg.getETFBody().getChildValue("TXN_CD"));
		security.generateSign(context);
		System.out.println("generateSign: hmac=" + msg.getETFBody().getChildValue("hmac"));
		// The outcome of verifySign is not read, so this line only shows that the call returned
		// without throwing.
		security.verifySign(context);
		System.out.println("verifySign:   accepted");

		msg = new HiMessage("ACCT", "ips");
		msg.setBody(HiETFFactory.createETF("ROOT{MERC_ID=888000000000001,m{CardNo=6222000011112222,Pin=123456}}"));
		msg.setHeadItem("ECL", "1");
		System.out.println("encrypt:      " + msg.getETFBody().getChildNode("m"));
		security.encrypt(new HiMessageContext(msg));
		String text = msg.getETFBody().getChildValue("m");
		System.out.println("           -> m=" + text);

		msg = new HiMessage("ACCT", "ips");
		// text goes into the tree text unescaped, so it must hold none of \ = { } , or createETF
		// splits the value or rejects the text.
		msg.setBody(HiETFFactory.createETF("ROOT{mercId=888000000000001,EncryptLevel=1,M=" + text + "}"));
		security.decrypt(new HiMessageContext(msg));
		System.out.println("decrypt:      " + msg.getETFBody() + " ECL=" + msg.getHeadItem("ECL"));
	}
}
