/*
 * Merchant security handler with four entry points on a message context: sign verification, sign
 * generation, DES encryption and DES decryption; process itself does nothing. containerInit must
 * run before any of them, because it creates the merchant lookup and loads the per-transaction
 * sign-field lists. Each entry point reads a merchant id from the body and fetches that merchant's
 * keys. It then either checks or writes an MD5-based MAC over configured fields, or replaces the m
 * payload with ciphertext or plaintext. Validation failures write RspCd and RspMsg to the body and
 * throw YGException with the same code.
 */
package com.aldalin.ecp.app.cashier.handler;

import com.aldalin.ecp.app.cashier.MrMercInfo;
import com.aldalin.ecp.app.cashier.MrMercInfos;
import com.aldalin.ecp.app.cashier.MrMercSignInfo;
import com.aldalin.ecp.app.cashier.exception.MrIPSException;
import com.yuangou.ecp.bp.core.common.exception.YGException;
import com.yuangou.ecp.bp.core.common.message.YGBizMessage;
import com.yuangou.ecp.bp.core.common.message.YGBizMessageContext;
import com.yuangou.ecp.bp.core.common.message.YGEDB;
import com.yuangou.ecp.bp.core.common.message.YGEDBFactory;
import com.yuangou.ecp.bp.core.common.pubinterface.IHandler;
import com.yuangou.ecp.bp.core.common.yglog4j.Logger;
import com.yuangou.ecp.bp.core.framework.event.ContainerEvent;
import com.yuangou.ecp.bp.core.framework.event.IContainerInitListener;
import com.yuangou.ecp.bp.security.encrypt.crypt.mac.CryptUtilImpl;

import org.apache.commons.lang.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 安全处理器
 * 
 * 
 */
public class MrMercSecurity implements IHandler, IContainerInitListener {
	private Logger _log = null;
	/**
	 * Resolves a merchant id to its sign and encryption keys; created in containerInit.
	 */
	private MrMercInfos _mercInfos = null;
	/**
	 * Maps a transaction code to the ordered field names whose values are signed; loaded once in
	 * containerInit.
	 */
	private MrMercSignInfo _mercSignInfo = null;
	/**
	 * One crypto helper instance shared by every MAC and DES call.
	 */
	private CryptUtilImpl _impl = new CryptUtilImpl();

	public MrMercSecurity() {
	}

	/**
	 * Empty body, so a message routed here is left unchanged.
	 */
	public void process(YGBizMessageContext messageContext) throws YGException {

	}

	/**
	 * Requires MercId, TxnCd and HMAC in the body; any blank one gives 200016.
	 */
	public void verifySign(YGBizMessageContext messageContext)
			throws YGException {
		YGBizMessage message = messageContext.getCurrentMsg();

		YGEDB root = message.getEDBBody();

		// 商户号
		String mercId = root.getChildValue("MercId");
		if (StringUtils.isBlank(mercId)) {
			root.setChildValue("RspCd", "200016");
			root.setChildValue("RspMsg", "verifySign data is invalid");
			throw new YGException("200016", "verifySign data is invalid");
		}

		String txnCod = root.getChildValue("TxnCd");

		if (StringUtils.isBlank(txnCod)) {
			root.setChildValue("RspCd", "200016");
			root.setChildValue("RspMsg", "verifySign data is invalid");
			throw new YGException("200016", "verifySign data is invalid");
		}

		String mac = root.getChildValue("HMAC");

		if (StringUtils.isBlank(mac)) {
			root.setChildValue("RspCd", "200016");
			root.setChildValue("RspMsg", "verifySign data is invalid");
			throw new YGException("200016", "verifySign data is invalid");
		}

		String[] sgnFlds = this._mercSignInfo.get(txnCod);

		// No field list configured for this transaction code gives 200017.
		if (sgnFlds == null) {
			root.setChildValue("RspCd", "200017");
			root.setChildValue("RspMsg", "sign fields not found");
			throw new YGException("200017", "sign fields not found");
		}

		MrMercInfo mercInfo;

		// A lookup exception and a null result both end as 200011, but only the null path writes
		// RspCd and RspMsg.
		try {
			mercInfo = this._mercInfos.get(mercId);
		} catch (MrIPSException ex) {
			throw new YGException("200011", mercId + " not exist");
		}

		if (mercInfo == null) {
			root.setChildValue("RspCd", "200011");
			root.setChildValue("RspMsg", mercId + " not exist");
			throw new YGException("200011", mercId + " not exist");
		}

		StringBuffer sgnBuf = new StringBuffer();
		String value;

		// sign check
		for (String field : sgnFlds) {
			value = root.getChildValue(field);

			if (StringUtils.isBlank(value)) {
				this._log.warn("sign field:[" + field + "] not exist");
				continue;
			}

			sgnBuf.append(value);
		}

		// Expected MAC is computed by cryptMd5 over the joined text, keyed with the merchant's
		// sign key.
		String tmpMac = this._impl.cryptMd5(sgnBuf.toString(),
				mercInfo.getSgnKey());

		// Comparison is on exact bytes, so a MAC that differs only in letter case is rejected
		// (200018).
		if (!macEquals(mac, tmpMac)) {
			this._log.info("[" + mac + "]");
			root.setChildValue("RspCd", "200018");
			root.setChildValue("RspMsg", "mac is error");
			throw new YGException("200018", "mac is error");
		}

	}

	/**
	 * Uses the same checks and field concatenation as verifySign, except that HMAC is not
	 * required. The result is stored under lowercase hmac, while verifySign reads HMAC.
	 */
	public void generateSign(YGBizMessageContext messageContext)
			throws YGException {
		YGBizMessage message = messageContext.getCurrentMsg();

		YGEDB root = message.getEDBBody();

		// 商户号
		String mercId = root.getChildValue("MercId");
		if (StringUtils.isBlank(mercId)) {
			root.setChildValue("RspCd", "200016");
			root.setChildValue("RspMsg", "verifySign data is invalid");
			throw new YGException("200016", "verifySign data is invalid");
		}

		String txnCod = root.getChildValue("TxnCd");

		if (StringUtils.isBlank(txnCod)) {
			root.setChildValue("RspCd", "200016");
			root.setChildValue("RspMsg", "verifySign data is invalid");
			throw new YGException("200016", "verifySign data is invalid");
		}

		String[] sgnFlds = this._mercSignInfo.get(txnCod);

		if (sgnFlds == null) {
			root.setChildValue("RspCd", "200017");
			root.setChildValue("RspMsg", "sign fields not found");
			throw new YGException("200017", "sign fields not found");
		}

		MrMercInfo mercInfo;

		try {
			mercInfo = this._mercInfos.get(mercId);
		} catch (MrIPSException ex) {
			throw new YGException("200011", mercId + " not exist");
		}

		if (mercInfo == null) {
			root.setChildValue("RspCd", "200011");
			root.setChildValue("RspMsg", mercId + " not exist");
			throw new YGException("200011", mercId + " not exist");
		}

		StringBuffer sgnBuf = new StringBuffer();
		String value;

		// collect sign field values
		for (String field : sgnFlds) {
			value = root.getChildValue(field);

			if (StringUtils.isBlank(value)) {
				this._log.warn("sign field:[" + field + "] not exist");
				continue;
			}

			sgnBuf.append(value);
		}

		String tmpMac = this._impl.cryptMd5(sgnBuf.toString(),
				mercInfo.getSgnKey());

		root.setChildValue("hmac", tmpMac);
	}

	/**
	 * Reads the level from the ECL header, which decrypt sets. MercId and a child node m are
	 * required (200015), and m is replaced by the DES ciphertext of the node's string form.
	 */
	public void encrypt(YGBizMessageContext messageContext) throws YGException {
		YGBizMessage message = messageContext.getCurrentMsg();
		YGEDB root = message.getEDBBody();

		// 商户号
		String mercId = root.getChildValue("MercId");
		
		String encryptLevel = message.getHeadItem("ECL");
		
		YGEDB mNode = root.getChildNode("m");

		if (StringUtils.isBlank(mercId) || StringUtils.isBlank(encryptLevel) || mNode == null) {
			root.setChildValue("RspCd", "200015");
			root.setChildValue("RspMsg", "encrypt data is invalid");
			throw new YGException("200015", "encrypt data is invalid");
		}
		
		MrMercInfo mercInfo;

		try {
			mercInfo = this._mercInfos.get(mercId);
		} catch (MrIPSException ex) {
			throw new YGException("200011", mercId + " not exist");
		}

		if (mercInfo == null) {
			root.setChildValue("RspCd", "200011");
			root.setChildValue("RspMsg", mercId + " not exist");
			throw new YGException("200011", mercId + " not exist");
		}
		
		// The private helper does not use the level, so every level gets DES with the merchant's
		// encryption key.
		String m = encrypt(mercInfo, encryptLevel, mNode.toString());
		
		// 更新m字段
		root.setChildValue("m", m);
		// Writes the modified tree back into the message.
		message.setBody(root);
	}

	/**
	 * Reads different names than encrypt: mercId, EncryptLevel and M. A blank value gives 200010.
	 */
	public void decrypt(YGBizMessageContext messageContext) throws YGException {
		YGBizMessage message = messageContext.getCurrentMsg();

		YGEDB root = message.getEDBBody();

		// 商户号
		String mercId = root.getChildValue("mercId");

		String encryptLevel = root.getChildValue("EncryptLevel");

		String encryptData = root.getChildValue("M");

		if (StringUtils.isBlank(mercId) || StringUtils.isBlank(encryptLevel)
				|| StringUtils.isBlank(encryptData)) {
			root.setChildValue("RspCd", "200010");
			root.setChildValue("RspMsg", "decrypt data is invalid");
			throw new YGException("200010", "decrypt data is invalid");
		}
		
		MrMercInfo mercInfo;

		try {
			mercInfo = this._mercInfos.get(mercId);
		} catch (MrIPSException ex) {
			throw new YGException("200011", mercId + " not exist");
		}

		if (mercInfo == null) {
			root.setChildValue("RspCd", "200011");
			root.setChildValue("RspMsg", mercId + " not exist");
			throw new YGException("200011", mercId + " not exist");
		}
		
		// DES-decrypts with the merchant's encryption key; the plaintext is expected to be
		// parseable by createETF.
		String m = decrypt(mercInfo, encryptLevel, encryptData);

		// The parsed plaintext replaces the whole body, so fields of the encrypted request remain
		// only if the plaintext also contains them.
		root = YGEDBFactory.createETF(m);
		// 更新payload报文
		message.setBody(root);

		// Stores the level in the header so a later encrypt on the same message can find it after
		// the body was replaced.
		message.setHeadItem("ECL", encryptLevel);
	}

	/**
	 * Only the sign-field lists are loaded here; MrMercInfos is just constructed.
	 */
	public void containerInit(ContainerEvent evt) throws YGException {
		this._log = evt.getLog();
		this._mercInfos = new MrMercInfos(this._log);
		this._mercSignInfo = new MrMercSignInfo(this._log);
		this._mercSignInfo.load();
	}
	
	private String encrypt(MrMercInfo mercInfo, String encryptLevel,
			String encryptData) {
		return this._impl.cryptDes(encryptData, mercInfo.getEncKey());
	}
	
	private String decrypt(MrMercInfo mercInfo, String decryptLevel,
			String decryptData) {
		return this._impl.decryptDes(decryptData, mercInfo.getEncKey());
	}

	/**
	 * Two nulls are equal and one null is unequal; otherwise the UTF-8 bytes are compared with
	 * MessageDigest.isEqual.
	 */
	private static boolean macEquals(String a, String b) {
		if (a == null || b == null) {
			return a == b;
		}
		return MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8),
				b.getBytes(StandardCharsets.UTF_8));
	}
}
