/*
 * Signs outgoing messages and verifies incoming ones with RSA certificates through
 * HiCertSignService. Both paths take the merchant id from merchantId, falling back to MERC_ID, and
 * collect the non-blank values of the fields listed by the HiAPIVersion. They then turn those
 * values into one canonical string with `coverMap2String` before signing or checking. Signing also
 * writes the server public certificate into the message. The constructor loads the certificate
 * configuration before any sign or verify call. Exceptions from the certificate layer are rethrown
 * as HiIPSException with IPS00009 for signing and IPS00010 for verifying.
 */
package com.brinofen.cashier;

import com.brinofen.cashier.exception.HiIPSException;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public class HiSignService implements HiIPSMessageCode {
	private Logger _log = null;
	
	/**
	 * Merchant lookup; `verifySign` uses it to reject merchants with no record.
	 */
	protected HiMercInfos _mercInfos = null;
	protected  HiCertSignService _certSign = new HiCertSignService();

	
	
	/**
	 * Certificate configuration is loaded here, so it is in place before the first `sign` or
	 * `verifySign` call.
	 */
	public HiSignService(Logger log) throws HiException {
		this._log = log;
		this._mercInfos = new HiMercInfos();
		this._mercInfos.setLogger(this._log);
		
		_certSign.loadConfigFile();
	}

	public void setLogger(Logger log) {
		this._log = log;

	}

	/**
	 * Only the existence of the merchant record is checked here. The actual signature check in
	 * `doRSAVerifySign` uses the certificate and signature carried inside the message.
	 */
	public boolean verifySign(HiAPIVersion version,
			HiETF root, String encoding) throws HiIPSException {
		String mercId = root.getChildValueBase("merchantId");
		if (StringUtils.isBlank(mercId)) {
			mercId = root.getChildValueBase("MERC_ID");
			if (StringUtils.isBlank(mercId)) {
				throw new HiIPSException("IPS00002", "merchantId");
			}
		}	
		
		HiMercInfo info = this._mercInfos.get(mercId);
		if (info == null) {
			throw new HiIPSException("IPS00006", mercId);
		}
		
	
		String[] flds = version.getReqSgnFlds();
		
		// Fields whose value is blank or the literal text "null" are left out, so they do not
		// appear in the signed string at all.
		Map requestMap = new HashMap();	
		
		for (int i = 0; (flds != null) && (i < flds.length); ++i) {
			String tmp = root.getChildValueBase(flds[i]);
			this._log.info("sign field:[" + flds[i] + "]");
			if (StringUtils.equals(tmp, "null") || StringUtils.isBlank(tmp))
				continue;
			requestMap.put(flds[i], tmp);			
		}
		
		String signData = coverMap2String(requestMap);		
		this._log.info("verify sign data:[" + signData + "]");
					
		return doRSAVerifySign( signData, root, encoding);
	
		
	}


	
	/**
	 * Each field that is signed is removed from the body once its value is read. The outgoing body
	 * therefore keeps only unsigned fields plus the certificate fields that `doRSASign` adds.
	 */
	public String sign(HiAPIVersion version, HiETF root, String encoding) throws HiIPSException { 
		String mercId = root.getChildValueBase("merchantId");
		if (StringUtils.isBlank(mercId)) {
			mercId = root.getChildValue("MERC_ID");
			if (StringUtils.isBlank(mercId)) {
				throw new HiIPSException("IPS00002", "merchantId");
			}
		}		
		String[] flds = version.getRspSgnFlds();
		this._log.info("sign field:[" +  StringUtils.join(flds, "|") + "]");
		// Insertion order only affects logging; `coverMap2String` sorts keys, so the signed string
		// does not depend on this order.
		Map<String, String> dataMap = new LinkedHashMap<String, String>();
		for (int i = 0; (flds != null) && (i < flds.length); ++i) {
			String tmp = root.getChildValueBase(flds[i]);
			this._log.info("sign field:[" + flds[i] + ":" + tmp + "]");
			if (StringUtils.equals(tmp, "null") || StringUtils.isBlank(tmp))
				continue;
			dataMap.put(flds[i], tmp);
			root.removeChildNode(flds[i]);
		}
		
		String signData = coverMap2String(dataMap);		
		this._log.info("sign data:[" + signData + "]");
		
		String signValue = doRSASign(signData, root, mercId, encoding);
		return signValue;
	}

	
	/**
	 * Writes the same public certificate to both serverCert and PUB_CERT. Any exception from
	 * signing or reading the certificate becomes IPS00009 for merId.
	 */
	public String doRSASign(String signData, HiETF root, String merId, String encoding) throws HiIPSException {
		
		String signValue = null;
		try {
			signValue = _certSign.signFromCert(signData, encoding);
			root.setChildValueBase("serverCert", _certSign.getPubCertNew());				
			root.setChildValue("PUB_CERT", _certSign.getPubCertNew());
			
		} catch (Exception e) {			
			throw new HiIPSException("IPS00009", merId);
		}  
		
		return signValue;
	}
	
	/**
	 * Same as the four-argument form, but it resolves the merchant id from the message itself,
	 * using the merchantId then MERC_ID fallback.
	 */
	public String doRSASign(String signData, HiETF root, String encoding) throws HiIPSException {
		
		String merNo = root.getChildValueBase("merchantId");
		if (StringUtils.isBlank(merNo)) {
			merNo = root.getChildValue("MERC_ID");
			if (StringUtils.isBlank(merNo)) {
				throw new HiIPSException("IPS00002", "merchantId");
			}
		}
	
		String signValue = null;
		try {
			signValue = _certSign.signFromCert(signData, encoding);
			root.setChildValueBase("serverCert", _certSign.getPubCertNew());				
			root.setChildValue("PUB_CERT", _certSign.getPubCertNew());
			
		} catch (Exception e) {			
			throw new HiIPSException("IPS00009", merNo);
		} 
		
		return signValue;
	}

	/**
	 * The message must carry merchantCert, merchantSign and a merchant id. The merchant's own
	 * certificate, the rebuilt data and the merchant id are handed to HiCertSignService, and any
	 * exception it raises becomes IPS00010.
	 */
	public boolean doRSAVerifySign(String signData, HiETF root, String encoding) throws HiIPSException {

		String merchantCert = root.getChildValueBase("merchantCert");
		String merchantSign = root.getChildValueBase("merchantSign");
		String merNo = root.getChildValueBase("merchantId");
		
		if (StringUtils.isBlank(merchantCert)) {
			throw new HiIPSException("IPS00002", "merchantCert");
		}
		if (StringUtils.isBlank(merchantSign)) {
			throw new HiIPSException("IPS00002", "merchantSign");
		}
		if (StringUtils.isBlank(merNo)) {
			merNo = root.getChildValueBase("MERC_ID");
			if (StringUtils.isBlank(merNo)) {
				throw new HiIPSException("IPS00002", "merchantId");
			}
		}
		
		if (StringUtils.isBlank(merNo)) {
			throw new HiIPSException("IPS00002", "merchant name");
		}

	try {
			
						
		    boolean ret = _certSign.verifySign(merchantCert, signData, merchantSign, merNo, encoding);
	
		    return ret;
			 
		} catch (Exception e) {
			throw new HiIPSException("IPS00010", merNo);
		}
	}


	/**
	 * Builds key=value pairs joined by '&' in ascending key order, using the TreeMap's natural
	 * String order. It skips merchantSign, serverSign, serverCert and merchantCert so that
	 * signatures and certificates are never part of what is signed. Example: {b=2, a=1,
	 * merchantSign=x} gives "a=1&b=2". An empty map, or one holding only skipped keys, gives "".
	 */
	public static String coverMap2String(Map<String, String> data) {
		TreeMap tree = new TreeMap();
		Iterator it = data.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry en = (Map.Entry) it.next();			
			if(!"merchantSign".equals(((String)en.getKey()).trim())) {
				tree.put(en.getKey(), en.getValue());
			}			
		}
		it = tree.entrySet().iterator();
		
		StringBuffer sf = new StringBuffer();
		while (it.hasNext()) {
			Map.Entry en = (Map.Entry) it.next();
			
			if("serverSign".equals(((String)en.getKey()).trim()) || "serverCert".equals(((String)en.getKey()).trim()) ||
			   "merchantSign".equals(((String)en.getKey()).trim()) || "merchantCert".equals(((String)en.getKey()).trim())){
				data.remove(en);
				continue;
			}			
			sf.append((String) en.getKey() + "=" + (String) en.getValue() + "&");
			
		}
		// Drops the trailing '&' left by the loop.
		return sf.length() == 0 ? "" : sf.substring(0, sf.length() - 1);
		
	}	
	
}
