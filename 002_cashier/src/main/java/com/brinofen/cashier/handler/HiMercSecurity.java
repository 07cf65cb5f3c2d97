/*
 * Per-merchant message security: MAC verification and generation, plus DES encryption and
 * decryption of a payload. Each operation reads the merchant id from the body and looks up the
 * merchant's keys in HiMercInfos. On most invalid inputs it writes RSP_CD and RSP_MSG into the
 * body before throwing HiException with the same code. The MAC covers the values of the fields
 * that HiMercSignInfo lists for the transaction code, concatenated without separators in
 * configured order. `serverInit` creates both lookups and loads the sign field lists from the
 * database, so it must complete before the other methods are used.
 */
package com.brinofen.cashier.handler;

import com.brinofen.cashier.HiMercInfo;
import com.brinofen.cashier.HiMercInfos;
import com.brinofen.cashier.HiMercSignInfo;
import com.brinofen.cashier.exception.HiIPSException;
import com.brinofen.crypt.mac.CryptUtilImpl;
import com.brinofen.exception.HiException;
import com.brinofen.framework.event.IServerInitListener;
import com.brinofen.framework.event.ServerEvent;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.pubinterface.IHandler;

import org.apache.commons.lang.StringUtils;

public class HiMercSecurity implements IHandler, IServerInitListener {
	private Logger _log = null;

	private HiMercInfos _mercInfos = null;

	private HiMercSignInfo _mercSignInfo = null;

	private CryptUtilImpl _impl = new CryptUtilImpl();

	/**
	 * Left empty; the other public methods take the same context and do the work.
	 */
	public void process(HiMessageContext context) throws HiException {
	}

	public void verifySign(HiMessageContext context) throws HiException {
		HiMessage msg = context.getCurrentMsg();
		HiETF root = msg.getETFBody();

		String mercId = root.getChildValue("MERC_ID");
		String txnCod = root.getChildValue("TXN_CD");
		String hmac = root.getChildValue("HMAC");
		if ((StringUtils.isBlank(mercId)) || (StringUtils.isBlank(txnCod))
				|| (StringUtils.isBlank(hmac))) {
			root.setChildValue("RSP_CD", "200016");
			root.setChildValue("RSP_MSG", "verifySign data is invalid");
			throw new HiException("200016", "verifySign data is invalid");
		}
		// Sign fields are chosen by transaction code, not by merchant; null means IPSTMIVER had no
		// row for this code.
		String[] sgnFlds = this._mercSignInfo.get(txnCod);
		if (sgnFlds == null) {
			root.setChildValue("RSP_CD", "200017");
			root.setChildValue("RSP_MSG", "sign fields not found");
			throw new HiException("200017", "sign fields not found");
		}
		HiMercInfo info;
		
		try {
			// A lookup exception is reported as 200011 like a missing merchant, but without
			// setting RSP_CD or RSP_MSG in the body.
			info = this._mercInfos.get(mercId);
		}catch (HiIPSException e) {
			throw new HiException("200011", mercId + " not exist");
		}

		if (info == null) {
			root.setChildValue("RSP_CD", "200011");
			root.setChildValue("RSP_MSG", mercId + " not exist");
			throw new HiException("200011", mercId + " not exist");
		}
		StringBuffer sgnBuf = new StringBuffer();
		// Blank fields are skipped with a warning rather than failing, so the MAC covers only the
		// values present. For example, fields [AMT, ORD] with values "100" and "" sign the string
		// "100". The sender must skip the same way or the MACs differ.
		for (String fld : sgnFlds) {
			String value = root.getChildValue(fld);
			if (StringUtils.isBlank(value)) {
				this._log.warn("sign field:[" + fld + "] not exist");
			} else {
				sgnBuf.append(value);
			}
		}
		// The expected MAC comes from `cryptMd5` over the joined values with the merchant's sign
		// key, and the compare below is an exact, case-sensitive string match.
		String tmpMac = this._impl.cryptMd5(sgnBuf.toString(),
				info.getSgnKey());
		if (!(StringUtils.equals(hmac, tmpMac))) {
			this._log.info("[" + hmac + "]");
			root.setChildValue("RSP_CD", "200018");
			root.setChildValue("RSP_MSG", "mac is error");
			throw new HiException("200018", "mac is error");
		}
	}

	/**
	 * Mirrors `verifySign` but needs no incoming HMAC. The computed MAC is written to the
	 * lowercase field "hmac" instead of being compared.
	 */
	public void generateSign(HiMessageContext context) throws HiException {
		HiMessage msg = context.getCurrentMsg();
		HiETF root = msg.getETFBody();

		String mercId = root.getChildValue("MERC_ID");
		String txnCod = root.getChildValue("TXN_CD");

		if ((StringUtils.isBlank(mercId)) || (StringUtils.isBlank(txnCod))) {
			root.setChildValue("RSP_CD", "200016");
			root.setChildValue("RSP_MSG", "verifySign data is invalid");
			throw new HiException("200016", "verifySign data is invalid");
		}
		String[] sgnFlds = this._mercSignInfo.get(txnCod);
		if (sgnFlds == null) {
			root.setChildValue("RSP_CD", "200017");
			root.setChildValue("RSP_MSG", "sign fields not found");
			throw new HiException("200017", "sign fields not found");
		}
		HiMercInfo info;
		
		try {
			info = this._mercInfos.get(mercId);
		}catch (HiIPSException e) {
			throw new HiException("200011", mercId + " not exist");
		}

		if (info == null) {
			root.setChildValue("RSP_CD", "200011");
			root.setChildValue("RSP_MSG", mercId + " not exist");
			throw new HiException("200011", mercId + " not exist");
		}
		StringBuffer sgnBuf = new StringBuffer();
		for (String fld : sgnFlds) {
			String value = root.getChildValue(fld);
			if (StringUtils.isBlank(value)) {
				this._log.warn("sign field:[" + fld + "] not exist");
			} else {
				sgnBuf.append(value);
			}
		}
		String tmpMac = this._impl.cryptMd5(sgnBuf.toString(),
				info.getSgnKey());

		root.setChildValue("hmac", tmpMac);
	}

	/**
	 * Encrypts the text form of the body's child node m with the merchant's DES key and replaces m
	 * with the result. Header item ECL must be present; `decrypt` below sets it from the request's
	 * EncryptLevel.
	 */
	public void encrypt(HiMessageContext context) throws HiException {
		HiMessage msg = context.getCurrentMsg();
		HiETF root = msg.getETFBody();

		String mercId = root.getChildValue("MERC_ID");
		String encryptLevel = msg.getHeadItem("ECL");
		HiETF mNode = root.getChildNode("m");
		if ((StringUtils.isBlank(mercId)) || (StringUtils.isBlank(encryptLevel))) {
			root.setChildValue("RSP_CD", "200015");
			root.setChildValue("RSP_MSG", "encrypt data is invalid");
			throw new HiException("200015", "encrypt data is invalid");
		}
		if (mNode == null) {
			root.setChildValue("RSP_CD", "200015");
			root.setChildValue("RSP_MSG", "encrypt data is invalid");
			throw new HiException("200015", "encrypt data is invalid");
		}
		HiMercInfo info;
		
		try {
			info = this._mercInfos.get(mercId);
		}catch (HiIPSException e) {
			throw new HiException("200011", mercId + " not exist");
		}

		if (info == null) {
			root.setChildValue("RSP_CD", "200011");
			root.setChildValue("RSP_MSG", mercId + " not exist");
			throw new HiException("200011", mercId + " not exist");
		}
		String m = encrypt(info, encryptLevel, mNode.toString());
		root.setChildValue("m", m);
		// Stores the modified root back as the message body.
		msg.setBody(root);
	}

	/**
	 * Reads mercId, EncryptLevel and M, whose names differ from encrypt's MERC_ID and m. The whole
	 * body is replaced by the ETF parsed from the decrypted text, so other fields of the incoming
	 * body do not survive.
	 */
	public void decrypt(HiMessageContext context) throws HiException {
		HiMessage msg = context.getCurrentMsg();
		HiETF root = msg.getETFBody();

		String mercId = root.getChildValue("mercId");
		String encryptLevel = root.getChildValue("EncryptLevel");
		String encryptData = root.getChildValue("M");
		if ((StringUtils.isBlank(mercId)) || (StringUtils.isBlank(encryptLevel))
				|| (StringUtils.isBlank(encryptData))) {
			root.setChildValue("RSP_CD", "200010");
			root.setChildValue("RSP_MSG", "decrypt data is invalid");
			throw new HiException("200010", "decrypt data is invalid");
		}
		HiMercInfo info;
		
		try {
			info = this._mercInfos.get(mercId);
		}catch (HiIPSException e) {
			throw new HiException("200011", mercId + " not exist");
		}

		if (info == null) {
			root.setChildValue("RSP_CD", "200011");
			root.setChildValue("RSP_MSG", mercId + " not exist");
			throw new HiException("200011", mercId + " not exist");
		}
		String m = decrypt(info, encryptLevel, encryptData);
		root = HiETFFactory.createETF(m);
		msg.setBody(root);

		// Records the level in the header so that a later `encrypt` call on this message finds
		// ECL.
		msg.setHeadItem("ECL", encryptLevel);
	}

	/**
	 * HiMercSignInfo is built with a logger only, so it uses its in-memory map rather than the
	 * data cache. `load` opens and closes its own connection, and an empty or invalid IPSTMIVER
	 * table makes startup fail with HiException.
	 */
	public void serverInit(ServerEvent event) throws HiException {
		this._log = event.getLog();
		this._mercInfos = new HiMercInfos(this._log);
		this._mercSignInfo = new HiMercSignInfo(this._log);
		this._mercSignInfo.load();
	}

	/**
	 * DES with the merchant's encryption key; `decrypt` below uses the same key, so the two
	 * round-trip for one merchant.
	 */
	private String encrypt(HiMercInfo info, String level, String data) {
		return this._impl.cryptDes(data, info.getEncKey());
	}

	private String decrypt(HiMercInfo info, String level, String data) {
		return this._impl.decryptDes(data, info.getEncKey());
	}
}
