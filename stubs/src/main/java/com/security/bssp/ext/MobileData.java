/*
 * Stand-in for the CA toolkit (no registry serves it), over the JDK's own crypto.
 */
package com.security.bssp.ext;

/** The input and output of a signing call. */
public class MobileData {
	private String _priIndex, _indata, _hexCert, _hexSignData, _issuerDN, _serialNumber, _subjectDN, _crlPath, _rootPath;

	public String getPriIndex() {
		return _priIndex;
	}

	public void setPriIndex(String priIndex) {
		_priIndex = priIndex;
	}

	public String getIndata() {
		return _indata;
	}

	public void setIndata(String indata) {
		_indata = indata;
	}

	public String getHexCert() {
		return _hexCert;
	}

	public void setHexCert(String hexCert) {
		_hexCert = hexCert;
	}

	public String getHexSignData() {
		return _hexSignData;
	}

	public void setHexSignData(String hexSignData) {
		_hexSignData = hexSignData;
	}

	public void setIssuerDN(String issuerDN) {
		_issuerDN = issuerDN;
	}

	public void setSerialNumber(String serialNumber) {
		_serialNumber = serialNumber;
	}

	public void setSubjectDN(String subjectDN) {
		_subjectDN = subjectDN;
	}

	public void setCrlPath(String crlPath) {
		_crlPath = crlPath;
	}

	public void setRootPath(String rootPath) {
		_rootPath = rootPath;
	}
}
