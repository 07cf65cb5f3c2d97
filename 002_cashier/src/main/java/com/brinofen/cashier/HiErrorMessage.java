/*
 * Plain holder for the seven text fields of an error answer, each with one getter and one setter
 * that do no checks or conversion. A field that was never set reads back as null, and a setter
 * stores null or an empty string as given.
 */
package com.brinofen.cashier;

/**
 * The fields of an error answer; createETF reads them through their getters.
 */
public class HiErrorMessage {
	/**
	 * Every field starts as null and may be replaced any number of times.
	 */
	private String _service;
	private String _merchantId;
	private String _version;
	private String _orderId;
	private String _requestId;
	private String _rspCode;
	private String _rspMessage;

	public String getService() {
		return _service;
	}

	public void setService(String service) {
		_service = service;
	}

	public String getMerchantId() {
		return _merchantId;
	}

	public void setMerchantId(String merchantId) {
		_merchantId = merchantId;
	}

	public String getVersion() {
		return _version;
	}

	public void setVersion(String version) {
		_version = version;
	}

	public String getOrderId() {
		return _orderId;
	}

	public void setOrderId(String orderId) {
		_orderId = orderId;
	}

	public String getRequestId() {
		return _requestId;
	}

	public void setRequestId(String requestId) {
		_requestId = requestId;
	}

	public String getRspCode() {
		return _rspCode;
	}

	public void setRspCode(String rspCode) {
		_rspCode = rspCode;
	}

	public String getRspMessage() {
		return _rspMessage;
	}

	public void setRspMessage(String rspMessage) {
		_rspMessage = rspMessage;
	}
}
