/*
 * Builds a canonical sign string from a message tree, then either checks the merchant's signature
 * on it or signs it with MD5 or RSA, depending on the merchant's sign type from MrMercInfos. The
 * field list comes from the API version: request fields for verifying and response fields for
 * signing. Blank values and the literal "null" are dropped, and coverMap2String sorts what remains
 * into key=value pairs joined by '&'. MD5 appends the merchant's key before hashing, while RSA
 * goes through MrCertSignService, whose config file the constructor loads, so construction throws
 * if that load fails.
 */
package com.aldalin.ecp.app.cashier;

import com.aldalin.ecp.app.cashier.exception.MrIPSException;
import com.yuangou.ecp.bp.core.common.exception.YGException;
import com.yuangou.ecp.bp.core.common.message.YGEDB;
import com.yuangou.ecp.bp.core.common.yglog4j.Logger;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * 签名相关接口
 * 1,验签
 * 2,签名
 */
public class MrSignService implements MrIPSMessageCode {
	private Logger _log = null;
	protected MrMD5CryptUtil _impl = new MrMD5CryptUtil();
	protected MrMercInfos _mercInfos = null;
	protected MrCertSignService _certSign = new MrCertSignService();
	/**
	 * The logger passed here is also given to the MrMercInfos instance, so both write to the same
	 * log.
	 */
	public MrSignService(Logger log) throws YGException {
		_log = log;
		_mercInfos = new MrMercInfos();
		_mercInfos.setLogger(_log);
		_certSign.loadConfigFile();
	}
	
	public void setLogger(Logger log) {_log = log;}
	
	/**
	 * Takes the merchant id from merchantId, or from merc_id when that is blank, and throws
	 * IPS00002 if both are blank; _mercInfos.get throws IPS00006 when the merchant has no record.
	 */
	public boolean verifySign(MrAPIVersion version, YGEDB root, String encoding) throws MrIPSException {
		String mercId = root.getChildValueBase("merchantId");
		if (StringUtils.isBlank(mercId)) {
			mercId = root.getChildValueBase("merc_id");
			if (StringUtils.isBlank(mercId)) throw new MrIPSException("IPS00002", "merchantId");
		}
		_log.info("verifySign, mercId:[" + mercId + "]");
		MrMercInfo info = _mercInfos.get(mercId);
		if(info == null) throw new MrIPSException("IPS00006", mercId);		//商户号不存在
		String signType = info.getSigTyp();

		_log.info("merchantId:[" + mercId + "]");
		_log.info("signType:["+signType+"]");

		String flds[] = version.getReqSgnFlds();//需要验证签名的字段
		// A plain HashMap is enough because coverMap2String sorts by key; a null field list leaves
		// the map empty and the sign string "".
		Map<String, String> requestMap = new HashMap<String, String>();
		for (int i = 0; flds!= null && i < flds.length; i++) {
			String tmp = root.getChildValueBase(flds[i]);
			_log.info("sign field:[" + flds[i] + "]");
			if ("null".equals(tmp)) continue;//空值不参与签名
			if (StringUtils.isBlank(tmp)) continue;//空值不参与签名
			requestMap.put(flds[i], tmp);
		}
		String signData = coverMap2String(requestMap);
		_log.info("verify sign data:["+signData+"]");
		// Any sign type other than MD5, including null, since equalsIgnoreCase(null) is false,
		// falls through to RSA verification.
		if ("MD5".equalsIgnoreCase(signType)) return doMD5VerifySign(signData,root, encoding);
		else if ("RSA".equalsIgnoreCase(signType)) return doRSAVerifySign(signData,root, encoding);
		else return doRSAVerifySign(signData,root, encoding);
	}

	public String sign(MrAPIVersion version, YGEDB root, String encoding) throws MrIPSException {
		String mercId = root.getChildValueBase("merchantId");
		if (StringUtils.isBlank(mercId)){
			mercId = root.getChildValue("merc_id");
			if (StringUtils.isBlank(mercId)) throw new MrIPSException("IPS00002", "merchantId");
		}

		MrMercInfo info = _mercInfos.get(mercId);
		if(info == null) throw new MrIPSException("IPS00006", mercId);		//商户号不存在
		String signType = info.getSigTyp();
		// The merchant's sign type is written into ReqSignTyp on the tree before the signature is
		// computed.
		root.setChildValueBase("ReqSignTyp", signType);
		
		String flds[] = version.getRspSgnFlds();//需要签名的字段
		_log.info("sign field:["+StringUtils.join(flds, "|")+"]");
		
		// Insertion order has no effect on the result, because coverMap2String sorts the keys
		// again.
		Map<String, String> dataMap = new LinkedHashMap<String, String>();
		for (int i = 0; flds!= null && i < flds.length; i++) {
			String tmp = root.getChildValueBase(flds[i]);
			_log.info("sign field:[" + flds[i] + ":" + tmp + "]");
			if ("null".equals(tmp)) continue;//空值不参与签名
			if (StringUtils.isBlank(tmp)) continue;//空值不参与签名
			dataMap.put(flds[i], tmp);
		}
		String signData = coverMap2String(dataMap);
		_log.info("sign data:[" + signData + "]");
		
		String signValue = "";
		if ("MD5".equalsIgnoreCase(signType)) signValue = doMD5Sign(signData, root, mercId, encoding);
		else if ("RSA".equalsIgnoreCase(signType)) signValue = doRSASign(signData, root, mercId, encoding);
		else signValue = doRSASign(signData, root, mercId, encoding);

		return signValue;
	}



	/**
	 * RSA 签名算法
	 * @param signData
	 * @param root
	 * @param merId
	 * @param encoding
	 * @return
	 * @throws com.aldalin.ecp.app.cashier.exception.MrIPSException
	 */
	public String doRSASign(String signData, YGEDB root, String merId, String encoding) throws MrIPSException {
			// Besides returning the signature, writes the server's public certificate into the
			// tree under both serverCert and PUB_CERT; any exception becomes IPS00009 with the
			// merchant id.
			try {
				String signValue = _certSign.signFromCert(signData, encoding);
				root.setChildValueBase("serverCert", _certSign.getPubCertNew());
	            root.setChildValue("PUB_CERT", _certSign.getPubCertNew());
	            return signValue;
			}catch (Exception e) {
				throw new MrIPSException("IPS00009", merId);
			}
	}
	
	/**
	 * Works like the four-argument overload, but reads the merchant id itself from merchantId or
	 * MERC_ID and uses it only in the error it throws.
	 */
	public String doRSASign(String signData, YGEDB root, String encoding) throws MrIPSException {
		// 签名算法 
		String merNo = root.getChildValueBase("merchantId");
		if (StringUtils.isBlank(merNo)){
			merNo = root.getChildValue("MERC_ID");
			if (StringUtils.isBlank(merNo)) throw new MrIPSException("IPS00002", "merchantId");
		}
		try {
			String signValue = _certSign.signFromCert(signData, encoding);
			root.setChildValueBase("serverCert", _certSign.getPubCertNew());
            root.setChildValue("PUB_CERT", _certSign.getPubCertNew());
            return signValue;
		}catch (Exception e) {
			throw new MrIPSException("IPS00009", merNo);
		}
	}
	

	/**
	 * RSA签名验签
	 */
  	public boolean doRSAVerifySign(String signData, YGEDB root, String encoding) throws MrIPSException{
  		// Requires merchantCert and merchantSign in the tree; any exception from the certificate
  		// check is raised as IPS00010 rather than returned as false.
  		String merchantCert = root.getChildValueBase("merchantCert");
  		if (StringUtils.isBlank(merchantCert)) throw new MrIPSException("IPS00002", "merchantCert");
  		String sign = root.getChildValueBase("merchantSign");
  		if (StringUtils.isBlank(sign)) throw new MrIPSException("IPS00002", "merchantSign");
  		String mercId = root.getChildValueBase("merchantId");
  		if (StringUtils.isBlank(mercId)) mercId = root.getChildValueBase("merc_id");
  		if (StringUtils.isBlank(mercId)) throw new MrIPSException("IPS00002", "merchantId");
  		if (StringUtils.isBlank(mercId)) throw new MrIPSException("IPS00002", "merchant name");

  		try{
  			return _certSign.verifySign(merchantCert, signData, sign, mercId, encoding);
  		} catch (Exception e) {
  			throw new MrIPSException("IPS00010", mercId);
  		}
  	}
  	
  	/**
  	 * Example: {b=2, merchantSign=x, a=1, serverCert=c} gives "a=1&b=2", because merchantSign is
  	 * left out before sorting and the sign and certificate keys are left out while appending. Keys
  	 * sort case-sensitively, so "Z" comes before "a". They are trimmed only for the comparison and
  	 * written out unchanged. An empty map gives "".
  	 */
  	public static String coverMap2String(Map<String,String> data){
		TreeMap tree = new TreeMap();
		Iterator it = data.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry en = (Map.Entry) it.next();
			if ("merchantSign".equals(((String) en.getKey()).trim())) {
				continue; //不参与签名、验签名
			}
			tree.put(en.getKey(), en.getValue());
		}
		it = tree.entrySet().iterator();
		StringBuffer sf = new StringBuffer();
		while (it.hasNext()) {
			Map.Entry en = (Map.Entry) it.next();
			if ("serverSign".equals(((String) en.getKey()).trim())
				||"serverCert".equals(((String) en.getKey()).trim())
				||"merchantSign".equals(((String) en.getKey()).trim())
				||"merchantCert".equals(((String) en.getKey()).trim())) {
				data.remove(en);
			} else {
				sf.append((String) en.getKey() + "=" + (String)en.getValue() +"&");
			}
		}
		// Removes the trailing '&' left after the last pair.
		return sf.length() == 0 ? "" : sf.substring(0, sf.length() - 1);
  	}

	/**
	 * Hashes signData plus "&key=" and the merchant key, for example "a=1&b=2&key=K", then
	 * upper-cases the hex. It compares that with merchantSign, also upper-cased, through
	 * MessageDigest.isEqual, so the match ignores case. A missing merchantSign returns false
	 * instead of throwing.
	 */
	public boolean doMD5VerifySign(String signData, YGEDB root, String encoding) throws MrIPSException {
		String mercId = root.getChildValueBase("merchantId");
		if (StringUtils.isBlank(mercId)){
			mercId = root.getChildValueBase("merc_id");
			if (StringUtils.isBlank(mercId)) throw new MrIPSException("IPS0002", "merchantId");
		}

		MrMercInfo info = _mercInfos.get(mercId);
		if(info == null) throw new MrIPSException("IPS0006", mercId); //商户号不存在

		if (_log.isDebugEnabled()) {
			_log.info("signData1 :[" + signData + "]");
		}

		String tmp =signData+"&key="+info.getSgnKey();
		_log.info("验签bytes： " + tmp.getBytes());
		byte[] tmp_byte=null;
		// On an unknown encoding name the exception is only logged, and hashing goes on with
		// tmp_byte still null.
		try {
			tmp_byte = tmp.getBytes(encoding);
		} catch (UnsupportedEncodingException e1) {
			_log.info("tmp_byte转"+encoding+"的byte[]错误");
			e1.printStackTrace();
		}

		String signValue = _impl.cryptsxfMd5(tmp_byte);
		signValue=signValue.toUpperCase();

		//解析返回的签名
		String hmac = root.getChildValueBase("merchantSign");
		_log.info("merchantSign：["+hmac+"]");
		_log.info("验签消息摘要：["+hmac+"]");
		_log.info("签名数据source："+signData);
		// The computed digest is masked in the log; only the received one is written out.
		_log.info("服务端消息摘要：[******]");
		if (hmac == null) return false;
		return MessageDigest.isEqual(signValue.getBytes(StandardCharsets.UTF_8),
				hmac.toUpperCase().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Produces the same upper-cased MD5 of signData plus "&key=" and the merchant key that
	 * doMD5VerifySign compares against, with the merchant id read again from merchantId or merc_id
	 * in the tree.
	 */
	public String doMD5Sign(String signData, YGEDB root, String merc_id, String encoding) throws MrIPSException {
		String mercId = root.getChildValueBase("merchantId");
		if (StringUtils.isBlank(mercId)){
			mercId = root.getChildValueBase("merc_id");
			if (StringUtils.isBlank(mercId)) throw new MrIPSException("IPS0002", "merchantId");
		}

		MrMercInfo info = _mercInfos.get(mercId);
		if(info == null) throw new MrIPSException("IPS0006", mercId); //商户号不存在


		String tmp =signData+"&key="+info.getSgnKey();
		if (_log.isDebugEnabled()) {
			_log.info("signData:[" + signData + "]");
		}
		byte[] tmp_byte=null;
		try {
			tmp_byte = tmp.getBytes(encoding);
		} catch (UnsupportedEncodingException e1) {
			_log.info("tmp_byte转UTF-8的byte[]错误");
			e1.printStackTrace();
		}
		String signValue = _impl.cryptsxfMd5(tmp_byte);
		signValue=signValue.toUpperCase();
		_log.info("验签消息摘要：["+signValue+"]");

		return signValue;
	}

}
