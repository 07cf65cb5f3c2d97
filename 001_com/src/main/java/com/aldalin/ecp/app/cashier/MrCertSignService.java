/*
 * Signs outgoing data with the server key or a merchant PKCS#12 certificate, verifies incoming
 * signatures against a hex-encoded signer certificate, and decrypts Base64 RSA ciphertext with the
 * server private key. loadConfigFile fills the certificate, CRL, password and key-index settings
 * from a properties file under the work directory, and must run before the methods that read them.
 * Each verifySign variant runs the same chain: signature check, issuance by the root certificate,
 * expiry, CRL revocation, then an optional subject CN match, returning false at the first failure.
 * The root certificate and CRL are re-read from disk on every verification. signFromCert and
 * signFromMercCert leave the hex certificate they used in instance fields, which getPubCertNew and
 * getMercCertNew return afterwards.
 */
package com.aldalin.ecp.app.cashier;

import com.security.bssp.ex.SecurityException;
import com.security.bssp.ext.CACrtCertTool;
import com.security.bssp.ext.CAP12CertTool;
import com.security.bssp.ext.HexStringByte;
import com.security.bssp.ext.MobileData;
import com.security.bssp.ext.SignatureExt;
import com.security.bssp.ext.SystemOperation;
import com.yuangou.ecp.bp.core.common.exception.YGException;
import com.yuangou.ecp.bp.core.common.util.YGECPProperty;
import com.yuangou.ecp.bp.core.common.yglog4j.Logger;
import com.yuangou.ecp.bp.core.common.yglog4j.YGLogger;
import com.yuangou.ecp.bp.security.encrypt.crypt.mac.CryptUtilImpl;
import com.yuangou.ecp.bp.util.stat.IStat;
import com.yuangou.ecp.bp.util.stat.YGStats;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class MrCertSignService {
	/**
	 * Relative to YGECPProperty.getWorkDir(); loadConfigFile joins the two with a slash.
	 */
	private final String CONFIG_FILE = "app/cert/cert.properties"; // 证书配置文件
	private Logger _log = YGLogger.getLogger("IPOS.trc");
	protected CryptUtilImpl _impl = new CryptUtilImpl();
	/**
	 * Cleared only when the config key checkMerchantId is exactly false; while true, the
	 * five-argument verifySign requires the certificate CN to equal the merchant number.
	 */
	private boolean _checkMerchantId = true;
	private String _crlFile = null;
	private String _rootCertFile = null;
	private String _serverCertFile = null;
	/**
	 * Merchant certificate path and password are not read by loadConfigFile; they come only
	 * through their setters and must be set before signFromMercCert.
	 */
	private String _mercCertFile = null;
	private String _mercCertPass = null;
	private String _serverCertPass = null;
	/**
	 * Key index passed to the signing library by sign(); it is mandatory in the config file.
	 */
	private String _priSignIndex = null;

	/**
	 * Written by signFromCert and signFromMercCert and read back only by getPubCertNew and
	 * getMercCertNew, so each holds the result of the latest call on this instance.
	 */
	private String _hexServerCert = null;
	private String _hexMercCert = null;

	private IStat sign_stat = null;
	private IStat vsign_stat = null;

	/**
	 * Registers the stat counters once per instance; sign_stat receives the elapsed milliseconds
	 * of each sign call that completes.
	 */
	public MrCertSignService() {
		this.sign_stat = YGStats.getState("CMERMCG1", "", "sign_stat", "");
		this.vsign_stat = YGStats.getState("CMERMCG1", "", "vsign_stat", "");
	}

	/**
	 * Each of the five required keys (CRLFile, RootCertFile, ServerCertFile, ServerCertPass,
	 * PriSignIndex) is checked for blank before use, so a missing or whitespace-only value stops
	 * loading with a YGException naming that key, while fields assigned before it keep their new
	 * values. Accepted values are trimmed and then macro-expanded by procParamMacro. Returns true
	 * whenever no exception is thrown.
	 */
	public boolean loadConfigFile() throws YGException {
		InputStream is = null;
		try {
			is = new FileInputStream(YGECPProperty.getWorkDir() + "/" + CONFIG_FILE);  
			Properties prop = new Properties();
			prop.load(is);
			is.close();
			
			// crl存放地址
			_crlFile = prop.getProperty("CRLFile");
			if (StringUtils.isBlank(_crlFile)) {
				throw new YGException("213307","CRLFile");
			}
			_crlFile = procParamMacro(_crlFile.trim());
			_log.debug("_crlFile:["+_crlFile+"]");

			//根证书
			_rootCertFile = prop.getProperty("RootCertFile");
			if (StringUtils.isBlank(_rootCertFile)) {
				throw new YGException("213307","RootCertFile");
			}
			_rootCertFile = procParamMacro(_rootCertFile.trim());
			_log.debug("_rootCertFile:["+_rootCertFile+"]");

			//中间证书
			_serverCertFile = prop.getProperty("ServerCertFile");
			if (StringUtils.isBlank(_serverCertFile)) {
				throw new YGException("213307","ServerCertFile");
			}
			_serverCertFile = procParamMacro(_serverCertFile.trim());
			_log.debug("_serverCertFile:["+_serverCertFile+"]");

			//中间证书密码
			_serverCertPass = prop.getProperty("ServerCertPass");
			if (StringUtils.isBlank(_serverCertPass)) {
				throw new YGException("213307","ServerCertPass");
			}
			_serverCertPass = procParamMacro(_serverCertPass.trim());
			_log.debug("_serverCertPass:[******]");
			
			//中间证书签名索引
			_priSignIndex = prop.getProperty("PriSignIndex");
			if (StringUtils.isBlank(_priSignIndex)) {
				throw new YGException("213307","PriSignIndex");
			}
			_priSignIndex = procParamMacro(_priSignIndex.trim());
			_log.debug("_priSignIndex:["+_priSignIndex+"]");
			
			// Any value other than exactly false, including absence or FALSE, leaves merchant ID
			// checking on.
			String tmp = prop.getProperty("checkMerchantId");
			if ("false".equals(tmp)) {
				_checkMerchantId = false;
			}

		} catch (IOException e) {
			// Read failures, including a missing file, are rethrown as YGException carrying the
			// relative config path.
			throw new YGException("213307", CONFIG_FILE, e);
		}finally{
			try {
				if(is!=null){
					is.close();
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Replaces each ${name} with YGECPProperty.getProperty(name) and copies the text around
	 * placeholders unchanged. Example: for ${root}/crl/a.crl, with root resolving to /opt/w, idx1
	 * is 0 and idx2 is 6. The loop appends /opt/w, sets lastIndex to 7 and finds no further ${, so
	 * the tail /crl/a.crl completes /opt/w/crl/a.crl. A ${ with no later } ends the loop and is
	 * copied literally. Replacement text is not scanned again for placeholders.
	 */
	public static String procParamMacro(String param) {
		StringBuffer tmp = new StringBuffer();
		int idx1, idx2;
		int lastIndex = 0;
		while (true) {
			idx1 = param.indexOf("${", lastIndex); // 开始符
			// Searching from idx1 + 2 keeps the closing brace from matching before the name
			// starts; when idx1 is -1, the check below breaks before this value is used.
			idx2 = param.indexOf("}", idx1 + 2); // 结束符

			if (idx1 == -1 || idx2 == -1) {
				break;
			}
			tmp.append(param.substring(lastIndex, idx1));
			// The lookup result is appended as is; a null would become the text null in the
			// buffer.
			tmp.append(YGECPProperty.getProperty(param.substring(idx1 + 2, idx2)));
			lastIndex = idx2 + 1;
		}

		// Appends whatever follows the last resolved placeholder, or the whole input when there is
		// none.
		tmp.append(param.substring(lastIndex));
		return tmp.toString();
	}

	/**
	 * Signs indata with the private key selected by _priSignIndex and returns the library's output
	 * string unchanged; elapsed time is recorded only when signing does not throw.
	 */
	public String sign(String indata) throws SecurityException {
		long startTime = System.currentTimeMillis();

		// 获取数字信封对象
		SystemOperation so = new SystemOperation();
		MobileData md = new MobileData();

		// 设置数字签名索引
		md.setPriIndex(_priSignIndex);
		md.setIndata(indata);

		// 创建数字签名
		String tmp = so.signFromEm(md);
		_log.info("CertSignData:[" + tmp + "]");
		this.sign_stat.once(System.currentTimeMillis() - startTime);
		return tmp;
	}

	/**
	 * 获取服务端证书的hexString形式<br>
	 * 
	 * @return
	 * @throws SecurityException
	 * @throws CertificateEncodingException
	 */
	public String getPubCert() throws SecurityException, CertificateEncodingException {
		// Reads the certificate file at _serverCertFile on every call and returns its DER encoding
		// as hex, so unlike getPubCertNew it does not depend on an earlier signing call.
		CACrtCertTool ca = new CACrtCertTool(_serverCertFile);
		_log.info("serverCertFile=[" + _serverCertFile + "]");
		String hexPubCert = HexStringByte.byteToHex(ca.getCert().getEncoded());
		return hexPubCert;
	}

	public String getCrlFile() {
		return _crlFile;
	}

	public void setCrlFile(String file) {
		this._crlFile = file;
	}

	public String getRootCertFile() {
		return _rootCertFile;
	}

	public void setRootCertFile(String certFile) {
		this._rootCertFile = certFile;
	}

	public String get_mercCertFile() {
		return _mercCertFile;
	}

	public void set_mercCertFile(String _mercCertFile) {
		this._mercCertFile = _mercCertFile;
	}

	public String get_mercCertPass() {
		return _mercCertPass;
	}

	public void set_mercCertPass(String _mercCertPass) {
		this._mercCertPass = _mercCertPass;
	}

	public String getServerCertFile() {
		return _serverCertFile;
	}

	public void setServerCertFile(String certFile) {
		this._serverCertFile = certFile;
	}

	public String get_serverCertPass() {
		return _serverCertPass;
	}

	public void set_serverCertPass(String _serverCertPass) {
		this._serverCertPass = _serverCertPass;
	}
	
	public void SetPriSignIndex(String priSignIndex) {
		this._priSignIndex = priSignIndex;
	}
	
	public String GetPriSignIndex(){
		return this._priSignIndex;
	}

	/**
	 * Opens the PKCS#12 store at _serverCertFile with _serverCertPass, signs the bytes of indata
	 * in the given encoding and returns the signature as hex, storing the certificate's hex form
	 * for getPubCertNew. Any exception, such as a bad password or unknown encoding, is only
	 * printed, after which both values are read from the partly filled MobileData.
	 */
	public String signFromCert(String indata,String encoding){
		MobileData md = new MobileData();
		try {
			CAP12CertTool c = new CAP12CertTool(_serverCertFile, _serverCertPass);
			X509Certificate cert = c.getCert();
			byte[] si = c.getSignData(indata.getBytes(encoding));
			byte[] cr = cert.getEncoded();
			md.setHexCert(HexStringByte.byteToHex(cr));
			md.setHexSignData(HexStringByte.byteToHex(si));
			md.setIndata(indata);
			md.setIssuerDN(cert.getIssuerDN().getName());
			md.setSerialNumber(cert.getSerialNumber().toString(16));
			md.setSubjectDN(cert.getSubjectDN().getName());
			md.setCrlPath("c:/11/CRL2.crl");
			md.setRootPath("c:/11/1.cer");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		_hexServerCert = md.getHexCert();
		
		String signData = md.getHexSignData();
		return signData;
	}
	
	/**
	 * Builds the signature through getSignPack with the merchant path and password. On
	 * SecurityException it logs and returns null, leaving _hexMercCert from any previous call
	 * unchanged.
	 */
	public String signFromMercCert(String indata){		
		SystemOperation so = new SystemOperation();
		MobileData md = null;
		try {
			md = so.getSignPack(indata, _mercCertFile, _mercCertPass);
		} catch (SecurityException e1) {
			_log.info(e1.getMessage());
			return null;
		}
		
		_hexMercCert = md.getHexCert();
		
		String signData = md.getHexSignData();
		return signData;
	}
	
	/**
	 * 返回最近一次signFromCert得到的证书hexString形式
	 * @return
	 * @throws SecurityException
	 * @throws CertificateEncodingException
	 */
	public String getPubCertNew() throws SecurityException, CertificateEncodingException {
		return this._hexServerCert;
	}
	
	public String getMercCertNew() throws SecurityException, CertificateEncodingException {
		return this._hexMercCert;
	}
	
	/**
	 * Only a library result code of 0 counts as valid, and a SecurityException yields false; this
	 * method itself adds no root, expiry, CRL or CN step.
	 */
	public boolean verify(String oridata,String cryptdata,String serverCert){
		SystemOperation so = new SystemOperation();
		MobileData md = new MobileData();
		
		md.setHexSignData(cryptdata);
		md.setHexCert(serverCert);
		md.setIndata(oridata);
		
		try {
			// When info logging is on, verify runs once for the log line and again for the
			// decision below.
			if(_log.isInfoEnabled())
			_log.info("return:[" + so.verify(md) + "]");
			if(so.verify(md)==0){
				return true;
			}				
			return false;
		} catch (SecurityException e) {
			if(_log.isInfoEnabled())
			_log.info("return2:[" + e + "]");
			return false;
		}
	}
	
	/**
	 * Returns true only if each step passes in order: the signature over indata encoded with
	 * encoding, issuance by the root certificate at _rootCertFile, current time before notAfter,
	 * absence from the CRL at _crlFile and, unless checkMerchantId was disabled, a CN equal to
	 * merNo. A blank hexCert or signData returns false at once. SecurityException and
	 * UnsupportedEncodingException become false; other runtime exceptions propagate.
	 */
	public boolean verifySign(String hexCert,String indata,String signData,String merNo,String encoding){
		int r = 0;
		boolean res = false;
		if (StringUtils.isBlank(hexCert)) {
			if(_log.isInfoEnabled())
			_log.info("cert or publicKey is null!");
			return false;
		}
		if (StringUtils.isBlank(signData)) {
			if(_log.isInfoEnabled())
			_log.info("signData is null!");
			return false;
		}
		// Blank indata and a blank root path are only logged; processing continues and later steps
		// decide the outcome.
		if (StringUtils.isBlank(indata)) {
			_log.info("indata is null!");
		}
		if (StringUtils.isBlank(this._rootCertFile)) {
			_log.info("rootCertFile is null!");
		}
		if(_log.isInfoEnabled())
		_log.info("HiCertSignService verifySign start");
		
		// Hex digits are ASCII, so taking the string's default-charset bytes does not change them
		// before decoding.
		byte[] signDatab = HexStringByte.hexToByte(signData.getBytes());
		SignatureExt se = new SignatureExt();
		try {
			byte[] indatab = indata.getBytes(encoding);
			X509Certificate cert = getCert(hexCert);
			if(cert==null){
				return false;
			}
			res = se.verifySignatureWithCert(cert, signDatab, indatab);
			_log.info("HiCertSignService verifySign res:"+res);
			if(res==false){
				r = -2;
				_log.warn("merchantId:["+merNo+"] verify signature failed!");
				return false;
			}
			_log.info("rootCertFile:"+this._rootCertFile);
			// Parsed from disk on each call, so replacing the root file takes effect without
			// reloading the config.
			X509Certificate root = getCertfromPath(this._rootCertFile);
			res = se.verifyCert(cert, root);
			if(_log.isInfoEnabled())
			_log.info("HiCertSignService verifySign res1:"+res);
			if(res==false){
				_log.warn("merchantId:["+merNo+"] verify root cer failed!");
				r = -3;
				return false;
			}
			// Only the end of the validity period is compared with the current clock.
			res = new Date().before(cert.getNotAfter());
			if(res==false){
				_log.warn("merchantId:["+merNo+"] cer past due");
				r = -5;
				return false;
			}
			// The CRL file is read again on each call; a missing or unparsable file raises
			// SecurityException and so returns false.
			if (getCrlfromPath(this._crlFile).isRevoked(cert)) {
				_log.warn("merchantId:["+merNo+"] cer revoked");
				return false;
			}
			
			// Takes the first CN value from the subject name; a subject without CN yields null,
			// which StringUtils.equals matches only against a null merNo.
			String cn = parseCertDN(cert.getSubjectDN().getName(),
					"CN");
			if (_checkMerchantId && !StringUtils.equals(merNo, cn)) {
				res = false;
				r = -6;
				_log.warn("merchantId:["+merNo+"] verify DN failed!");
				return false;
			}
			if(_log.isInfoEnabled())
			_log.info("HiCertSignService verifySign res2:"+res);
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}

		// res still holds the true from the expiry step here, because every failing step after it
		// returns directly.
		return res;
	}
	
	/**
	 * 
	 * @param hexCert
	 * @param indata
	 * @param signData
	 * @param merNo
	 * @param chkDNFlg Y-验证DN N-不做DN检验
	 * @param encoding
	 * @return
	 */
	public boolean verifySign(String hexCert,String indata,String signData,String merNo,String chkDNFlg,String encoding){
		// Same chain as the five-argument verifySign, except that the CN check runs only when
		// chkDNFlg is exactly Y (case-sensitive) and ignores the checkMerchantId setting. Any
		// other value, including null, skips it. The signed text is logged at info level on entry.
		int r = 0;
		boolean res = false;
		_log.info("签名原文="+indata);
		if (StringUtils.isBlank(hexCert)) {
			_log.info("cert or publicKey is null!");
			return false;
		}
		if (StringUtils.isBlank(signData)) {
			_log.info("signData is null!");
			return false;
		}
		if (StringUtils.isBlank(indata)) {
			_log.info("indata is null!");
		}
		if (StringUtils.isBlank(this._rootCertFile)) {
			_log.info("rootCertFile is null!");
		}
		if(_log.isInfoEnabled())
		_log.info("HiCertSignService verifySign start");
		
		byte[] signDatab = HexStringByte.hexToByte(signData.getBytes());
		
		SignatureExt se = new SignatureExt();
		try {
			byte[] indatab = indata.getBytes(encoding);
			X509Certificate cert = getCert(hexCert);
			if(cert==null){
				return false;
			}
			res = se.verifySignatureWithCert(cert, signDatab, indatab);
			if(_log.isInfoEnabled())
			_log.info("HiCertSignService verifySign res:"+res);
			if(res==false){
				_log.warn("merchantId:["+merNo+"] verify signature failed!");
				return false;
			}
			if(_log.isInfoEnabled())
			_log.info("rootCertFile:"+this._rootCertFile);
			X509Certificate root = getCertfromPath(this._rootCertFile);
			res = se.verifyCert(cert, root);
			if(_log.isInfoEnabled())
			_log.info("HiCertSignService verifySign root:"+res);
			if(res==false){
				_log.warn("merchantId:["+merNo+"] verify root cer failed!");
				return false;
			}
			res = new Date().before(cert.getNotAfter());
			if(res==false){
				_log.warn("merchantId:["+merNo+"] verify CRL failed!");
				return false;
			}
			if (getCrlfromPath(this._crlFile).isRevoked(cert)) {
				_log.warn("merchantId:["+merNo+"] cer revoked");
				return false;
			}
			
			if(StringUtils.equals(chkDNFlg, "Y")){
				String cn = parseCertDN(cert.getSubjectDN().getName(),
						"CN");
				if (!StringUtils.equals(merNo, cn)) {
					res = false;
					r = -6;
					_log.warn("merchantId:["+merNo+"] verify DN failed!");
					return false;
				}
			}
			
			
			if(r!=0){
				return false;
			}
			
			if(_log.isInfoEnabled())
			_log.info("HiCertSignService verifySign res2:"+res);
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}

		return res;
	}
	
	/**
	 * 验证账户支付签名
	 * @param hexCert
	 * @param indata
	 * @param signData
	 * @param userId
	 * @param chkDNFlg
	 * @return
	 */
	public boolean AcctverifySign(String hexCert,String indata,String signData,String userId,String chkDNFlg){
		// Same checks as the chkDNFlg variant, comparing the CN with userId, but indata becomes
		// bytes in the platform default charset because no encoding is passed, so the signer must
		// have used that charset. Only SecurityException is turned into false.
		int r = 0;
		boolean res = false;
		_log.info("签名原文="+indata);
		_log.info("账户支付软签名");
		if (StringUtils.isBlank(hexCert)) {
			_log.info("cert or publicKey is null!");
			return false;
		}
		if (StringUtils.isBlank(signData)) {
			_log.info("signData is null!");
			return false;
		}
		if (StringUtils.isBlank(indata)) {
			_log.info("indata is null!");
		}
		if (StringUtils.isBlank(this._rootCertFile)) {
			_log.info("rootCertFile is null!");
		}
		_log.info("HiCertSignService verifySign start");
		
		byte[] signDatab = HexStringByte.hexToByte(signData.getBytes());
		
		// Converted before the try block, so a null indata throws here instead of returning false.
		byte[] indatab = indata.getBytes();
		SignatureExt se = new SignatureExt();
		try {
			
			X509Certificate cert = getCert(hexCert);
			if(cert==null){
				return false;
			}
			res = se.verifySignatureWithCert(cert, signDatab, indatab);
			_log.info("HiCertSignService verifySign res:"+res);
			if(res==false){
				r = -2;
				_log.warn("customId:["+userId+"] verify signature failed!");
				return false;
			}
			_log.info("rootCertFile:"+this._rootCertFile);
			X509Certificate root = getCertfromPath(this._rootCertFile);
			res = se.verifyCert(cert, root);
			_log.info("rootcert  verifySign result:"+res);
			if(res==false){
				r = -3;
				_log.warn("customId:["+userId+"] verify root cer failed!");
				return false;
			}
			res = new Date().before(cert.getNotAfter());
			if(res==false){
				r = -5;
				_log.warn("customId:["+userId+"] cer past due");
				return false;
			}
			if (getCrlfromPath(this._crlFile).isRevoked(cert)) {
				_log.warn("customId:["+userId+"] cer revoked");
				return false;
			}
			if(StringUtils.equals(chkDNFlg, "Y")){
				String cn = parseCertDN(cert.getSubjectDN().getName(),
						"CN");
				if (!StringUtils.equals(userId, cn)) {
					res = false;
					r = -6;
					_log.warn("customId:["+userId+"] verify DN failed!");
					return false;
				}
			}
			
			if(r!=0){
				return false;
			}
			_log.info("HiCertSignService verifySign res2:"+res);
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		} 

		return res;
	}

	/**
	 * Decodes the hex string and parses one X.509 certificate from the bytes; parse and stream
	 * errors are rethrown as SecurityException with the message, which the verify methods turn
	 * into false.
	 */
	private static X509Certificate getCert(String hexCert) throws SecurityException {
		ByteArrayInputStream bIn = null;
		X509Certificate certobj = null;

		try {
			byte[] cert = HexStringByte.hexToByte(hexCert.getBytes());
			CertificateFactory fact = CertificateFactory.getInstance("X.509");
			bIn = new ByteArrayInputStream(cert);

			certobj = (X509Certificate) fact.generateCertificate(bIn);
			// Nulling the stream after closing stops the finally block from closing it again.
			bIn.close();
			bIn = null;
		} catch (CertificateException e) {
			System.out.println(e.getMessage());
			throw new SecurityException("the certificate has error" + e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
			throw new SecurityException("the certificate has error" + e.getMessage());
		} finally {
			try {
				if (bIn != null) {
					bIn.close();
				}
			} catch (IOException e) {
			}
		}

		return certobj;
	}
	
	  /**
	   * Parses the first X.509 certificate in the file, in any form CertificateFactory accepts; a
	   * missing file or a parse error becomes SecurityException.
	   */
	  private static X509Certificate getCertfromPath(String crt_path)
			    throws SecurityException {
			    X509Certificate cert = null;
			    InputStream inStream = null;
			    try {
			      inStream = new FileInputStream(new File(crt_path));

			      CertificateFactory cf = CertificateFactory.getInstance("X.509");
			      cert = (X509Certificate)cf.generateCertificate(inStream);
			    }
			    catch (CertificateException e)
			    {
			      throw new SecurityException(e.getMessage());
			    } catch (FileNotFoundException e) {
			      throw new SecurityException(e.getMessage());
			    } finally {
			      try {
			        if (inStream != null) {
			          inStream.close();
			        }
			      } catch (IOException e) {
			      }
			    }

			    return cert;
			  }
	
	private static X509CRL getCrlfromPath(String crl_path) throws SecurityException {
		// try-with-resources closes the stream on every path; any security or I/O failure,
		// including a missing file, is rethrown as SecurityException with the original message.
		try (InputStream inStream = new FileInputStream(crl_path)) {
			return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(inStream);
		} catch (GeneralSecurityException | IOException e) {
			throw new SecurityException(e.getMessage());
		}
	}

	/**
	 * 获取CN DN之类的名称
	 * @param dn
	 * @param type
	 * @return
	 */

	public static String parseCertDN(String dn, String type) {
		// Example: for CN=800001, OU=Pay, O=Shop with type CN, the key is CN=; the first segment
		// contains it, is trimmed and loses its first three characters, giving 800001. Matching
		// uses contains, not a prefix test, and the first segment that contains the key wins.
		// Commas inside a value split it. Returns null when no segment matches.
		type = type + "=";
		String[] split = dn.split(",");
		for (String x : split) {
			if (x.contains(type)) {
				x = x.trim();
				return x.substring(type.length());
			}
		}
		return null;
	}



	/**
	 * dataString is encoded with encoding and must hold Base64 text; the plaintext is decoded with
	 * the same encoding. Any failure, including decryptPin returning null, ends as an empty
	 * string, so an empty result may mean either empty plaintext or an error.
	 */
	public String decryptData(String dataString, String encoding) {
		byte[] data = null;
		try {
			data = decryptPin(dataString.getBytes(encoding));
			return new String(data, encoding);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}
	
	/**
	 * Base64解码后用服务端证书私钥分块RSA解密，失败返回null
	 * @param cryptPin
	 * @return
	 * @throws Exception
	 */
	public byte[] decryptPin(byte[] cryptPin) throws Exception {
		// Returns null instead of throwing when decoding, key loading or any block fails, after
		// logging the exception.
		try {
			byte[] pinBlock = base64Decode(cryptPin);

			// 使用RSA, BC中使用PKCS1Padding的填充
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", new BouncyCastleProvider());
			// The private key is loaded from the PKCS#12 file on every call.
			cipher.init(Cipher.DECRYPT_MODE, getPrivateKeyFromCert());

			// 由于RSA加解密的字节数是有限制的，所以可根据cipher获得具体的加解密的字节数
			int blockSize = cipher.getBlockSize();
			int outputSize = cipher.getOutputSize(pinBlock.length);
			int leavedSize = pinBlock.length % blockSize;
			// Example: with a blockSize of 256 and 512 decoded bytes, leavedSize is 0 and
			// blocksSize is 2. In the loop, pass 0 has 512 bytes left, more than a block, and
			// decrypts 256. Pass 1 has exactly 256 left and takes the else branch. Pass 2 finds
			// none left and stops.
			int blocksSize = leavedSize != 0 ? pinBlock.length / blockSize + 1 : pinBlock.length / blockSize;
			// Sized as the output estimate times the block count so every doFinal fits; the result
			// is trimmed to the bytes actually written, since removing PKCS#1 padding shortens
			// each block.
			byte[] pinData = new byte[outputSize * blocksSize];
			int length = 0;

			for (int i = 0; (pinBlock.length - i * blockSize) > 0; i++) {
				if (pinBlock.length - i * blockSize > blockSize) {
					// Each block is a separate RSA operation; length is both the running total and
					// the next write offset.
					length += cipher.doFinal(pinBlock, i * blockSize, blockSize, pinData, length);
				} else {
					length += cipher.doFinal(pinBlock, i * blockSize, pinBlock.length - i * blockSize, pinData, length);
				}
			}
			return Arrays.copyOf(pinData, length);
		} catch (Exception e) {
			_log.info("解密失败",e);
		}
		return null;
	}

	/**
	 * Thin wrapper over commons-codec Base64 decoding, used by decryptPin.
	 */
	public static byte[] base64Decode(byte[] inputByte) throws IOException {
		return Base64.decodeBase64(inputByte);
	}

	/**
	 * Opens the PKCS#12 file at _serverCertFile with _serverCertPass on each call and returns its
	 * private key; open failures are only printed.
	 */
	public PrivateKey getPrivateKeyFromCert() {
		CAP12CertTool c = null;
		try {
			c = new CAP12CertTool(_serverCertFile, _serverCertPass);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return c.getPrivateKey();
	    }
	
}
