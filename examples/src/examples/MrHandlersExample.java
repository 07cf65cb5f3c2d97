/*
 * One ContainerEvent goes to both handlers' containerInit before any message is handled. The first
 * message then shares one context through process, generateSign and verifySign, so each call sees
 * the body the call before it left. The value m has after encrypt on the second message becomes M
 * in the third message, which is decrypted. Any exception ends main, so no later output appears.
 */
package examples;

import com.aldalin.ecp.app.cashier.handler.MrAPIVerCtl;
import com.aldalin.ecp.app.cashier.handler.MrMercSecurity;
import com.yuangou.ecp.bp.core.common.message.YGBizMessage;
import com.yuangou.ecp.bp.core.common.message.YGBizMessageContext;
import com.yuangou.ecp.bp.core.common.message.YGEDBFactory;
import com.yuangou.ecp.bp.core.common.yglog4j.YGLogger;
import com.yuangou.ecp.bp.core.framework.event.ContainerEvent;

/**
 * Does the platform's part for the 001_com handlers: the init event, then one message through
 * version control, MAC signing and checking, and DES encryption and back. Run with HWORKDIR at
 * 001_com/work.
 */
public class MrHandlersExample {
	public static void main(String[] args) throws Exception {
		ContainerEvent event = new ContainerEvent(YGLogger.getLogger("IPOS.example"));
		MrAPIVerCtl verCtl = new MrAPIVerCtl();
		verCtl.containerInit(event);
		MrMercSecurity security = new MrMercSecurity();
		security.containerInit(event);

		YGBizMessage msg = new YGBizMessage("ACCT", "ips");
		msg.setBody(YGEDBFactory.createETF(
				"ROOT{version_no=1.0,partner_id=888000000000001,biz_type=AcctPay,MercId=888000000000001,OrderId=O1,Amount=100}"));
		YGBizMessageContext context = new YGBizMessageContext(msg);
		verCtl.process(context);
		System.out.println("process:      STC=" + msg.getHeadItem("STC") + " TxnCd=" + msg.getEDBBody().getChildValue("TxnCd"));
		security.generateSign(context);
		System.out.println("generateSign: hmac=" + msg.getEDBBody().getChildValue("hmac"));
		// The outcome of verifySign is not read, so this line only shows that the call returned
		// without throwing.
		security.verifySign(context);
		System.out.println("verifySign:   accepted");

		// This is a new message object, so nothing set on the first message carries over to it.
		msg = new YGBizMessage("ACCT", "ips");
		msg.setBody(YGEDBFactory.createETF("ROOT{MercId=888000000000001,m{CardNo=6222000011112222,Pin=123456}}"));
		msg.setHeadItem("ECL", "1");
		System.out.println("encrypt:      " + msg.getEDBBody().getChildNode("m"));
		security.encrypt(new YGBizMessageContext(msg));
		String text = msg.getEDBBody().getChildValue("m");
		System.out.println("           -> m=" + text);

		msg = new YGBizMessage("ACCT", "ips");
		// text is spliced in as it stands, so M holds the printed ciphertext only if createETF
		// reads all of it as plain value text.
		msg.setBody(YGEDBFactory.createETF("ROOT{mercId=888000000000001,EncryptLevel=1,M=" + text + "}"));
		security.decrypt(new YGBizMessageContext(msg));
		System.out.println("decrypt:      " + msg.getEDBBody() + " ECL=" + msg.getHeadItem("ECL"));
	}
}
