/*
 * Exercises RSA signing and verification through the bssp library with PKCS#12 files at fixed
 * local paths. main prints the hex-encoded certificate from the file. It then checks a fixed hex
 * signature over a fixed text against a fixed hex certificate and prints whether it verified. sign
 * and signFromCert produce hex signatures and store the signing certificate's hex in the shared
 * static _hexServerCert, which main prints.
 */
package com.brinofen.test;

import com.security.bssp.ext.CACrtCertTool;
import com.security.bssp.ext.HexStringByte;
import com.security.bssp.ext.MobileData;
import com.security.bssp.ext.SystemOperation;

import java.security.cert.CertificateEncodingException;

public class HiRSATest {

	/**
	 * Hex certificate left by the most recent successful sign or signFromCert call; static, so
	 * every caller shares it.
	 */
	private static String _hexServerCert = null;

	public static void main(String[] args) 
	{
		try {
			System.out.println(getPubCert());
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		} catch (com.security.bssp.ex.SecurityException e) {
			e.printStackTrace();
		}
		// Prints null unless sign or signFromCert ran earlier in this process.
		System.out.println(_hexServerCert);
		
		String status = "";
		String message_code = "";
		String message_desc = "";
		String sign_type = "";
		String biz_type = "";
		String version_no = "";
		String partner_id = "";
		String pay_no = "";
		String total_amount = "";
		String bank_abbr = "";
		String purchaser_id = "";
		String order_id = "";
		String order_date = "";
		String pay_date = "";
		String ac_date = "";
		String attach_param = "";
		String fee = "";
		String mac = "A6C23295C4158A25C438FFA38465192693B0E470B2D315337FEAF948C7FA6281C4B2472F5A8A362F8C62B6E5848343596BCBD3BF60028C3F110BBD1900B751CD6B1AB1CDFE6A74B5CC276069A341ACE1AF004808F8582BE374088A7434C318BB97254A27B52E7AB11550351AA33531CBBF56FB849724048AA7D84BB213A60D09";
		new StringBuilder (String.valueOf(status)).append(message_code)
		.append(message_desc).append(sign_type)
		.append(biz_type).append(version_no).append(partner_id)
		.append(pay_no).append(total_amount).append(bank_abbr)
		.append(purchaser_id).append(order_id).append(order_date)
		.append(pay_date).append(ac_date).append(attach_param)
		.append(fee);
		// Prints true only when the library reports 0 for this text, signature and certificate.
		System.out.println(verify("12345678900",
				"AD2DF89144B9A2250C8BEEBAA3E110165D2E8CA567281DA11C0AA3E685A2C8111A65F34BCF98F41460CF92643604269292069878A26B132A1D6F781E71DCDAC687CEE09FBFC9CE6F6ADFC6F024BDFC8A8DC1F8AC519ACCB127577DA543DDB73FC143E75AE6804837F837AD2FD6CC673963FDC15089E698888DD68A1C3CF8F2BA",
				"308203D6308202BEA00302010202070726E2E6F794C9300D06092A864886F70D01010505003079310B300906035504061302434E3110300E06035504080C074265696A696E673110300E06035504070C074265696A696E67311B3019060355040A0C12437265646974506179556E696F6E20496E6331143012060355040B0C0B546563682E536574696F6E3113301106035504030C0A43505520526F6F744341301E170D3133303830383038343234315A170D3135303830383038343234315A3079310B300906035504061302434E3110300E06035504080C074265696A696E673110300E06035504070C074265696A696E67311B3019060355040A0C12437265646974506179556E696F6E20496E6331143012060355040B0C0B546563682E536574696F6E3113301106035504030C0A4350552053657276657230819F300D06092A864886F70D010101050003818D0030818902818100C5FD2A10D2606C87B10F522752AD99F0D34F78EB7B6147B178487A0A29F5A8230761A7853C86F634F33E26910CEA822109E3A02BDF9E2187FED1E9BAEC25AEFB8F68AB73FC91F7C7C1597B81C3B3DFB853B3C713EFB6525F1286F9837E12A8FB852371A78A2613B0C469FA2EAF8DC728B5D69FD6171F4A0286885312084DD4530203010001A381E63081E3301D0603551D0E041604142D3EB8579F98CF598141F6172963317F7094D9353081A90603551D230481A130819E8014484B177F93565BA055C06C20F799CBCA5E1077CFA17DA47B3079310B300906035504061302434E3110300E06035504080C074265696A696E673110300E06035504070C074265696A696E67311B3019060355040A0C12437265646974506179556E696F6E20496E6331143012060355040B0C0B546563682E536574696F6E3113301106035504030C0A43505520526F6F74434182070726E2E6F7948E30090603551D1304023000300B0603551D0F0404030205E0300D06092A864886F70D010105050003820101007F64FF876262279A22F94F05F56F9D9FA886942FE85BADCDA4A17559AB3F1B2E14D52594BBFD1297E6B8A835CB8F18AD14A187732548645305105DE919EC5963C77EFD48959B10CB147B70914675D3034CF54B4928E7CE796C550CD7F5A7138371EA9DDECA6D25016BBD9B33806FD08B0CDFCE196AFD76416A0B07C5C491B7243E91D1DCC76AF9754D447E84B84420D21BA3661674B6A53A1705B3F97E5E25504985942757C3C6EDFD77C1FE9C7505779D29CA6B2F49FA0757224395247A767C5E51921359445D420E5926FD2E6DB70801EE9A636F602718B2A954259CBB7288E50C84288C6DE0779F2292AEC197B96FA4B50D7602ECB86DD11720A7AC8F5C38"));
	}

	/**
	 * Sets the hex signature, the hex certificate and the plain text on one MobileData, then asks
	 * SystemOperation to verify it. A return of 0 means success and any other code gives false. A
	 * library exception is printed and also gives false.
	 */
	public static boolean verify(String oridata, String cryptdata, String serverCert) 
	{
		SystemOperation so = new SystemOperation();
		MobileData md = new MobileData();

		// 设置数据相关信息
		md.setHexSignData(cryptdata);
		// 设置证书相关信息
		md.setHexCert(serverCert);
		// 明文
		md.setIndata(oridata);
		try {
			// The printed code and the tested code come from two separate verify calls on the same
			// data.
			System.out.println("return:"+"["+so.verify(md)+"]");
			if (so.verify(md) == 0) {
				return true;
			}
			return false;
		} catch (com.security.bssp.ex.SecurityException e) {
			System.out.println("return2:"+"["+e+"]");
			return false;
		}
	}
	
	/**
	 * Signs indata with the key in the PKCS#12 file, opened with its password, and returns the hex
	 * signature. On failure it prints the trace and returns null before _hexServerCert is touched,
	 * so the field keeps its earlier value.
	 */
	public static String signFromCert(String indata) {
		SystemOperation so = new SystemOperation();
		MobileData md = null;
		try {
			md = so.getSignPack(indata, "D:/certs/server.p12", "<P12_PASSWORD>");
		} catch (com.security.bssp.ex.SecurityException e) {
			e.printStackTrace();
			return null;
		}
		_hexServerCert = md.getHexCert();
		String s = md.getHexSignData();
		return s;
	}
	
	public static String getPubCert() throws com.security.bssp.ex.SecurityException, CertificateEncodingException {
		
		CACrtCertTool ca = new CACrtCertTool("D:/certs/server.p12");
		// getEncoded gives the certificate's DER bytes, which byteToHex turns into a hex string.
		String hexPubCert = HexStringByte.byteToHex(ca.getCert().getEncoded());
		return hexPubCert;
	}

	/**
	 * Works as signFromCert, but a library failure returns null without printing anything.
	 */
	public static String sign(String indata) {
		SystemOperation so = new SystemOperation();
		MobileData md = null;
		try {
			md = so.getSignPack(indata, "D:/certs/server.p12", "<P12_PASSWORD>");
		} catch (com.security.bssp.ex.SecurityException e) {
			return null;
		}
		_hexServerCert = md.getHexCert();
		String s = md.getHexSignData();
		return s;
	}
}
