/*
 * Holds one API version row as plain strings: version number, channel, type, merchant id, service
 * and transaction codes, status, add time, validity date and redirect flag. It also holds the
 * request and response signing field lists, which are passed in as one bar-separated string and
 * kept as arrays. A blank input to either list setter leaves the stored array as it was, which is
 * null until a non-blank value arrives.
 */
package com.aldalin.ecp.app.cashier;

import org.apache.commons.lang.StringUtils;

public class MrAPIVersion {

	private String _id;
	private String _ver_no;
	private String _channel;
	private String _type;
	private String _merc_id;
	private String _svr_cd;
	private String _txn_cd;
	private String _sts;
	private String _add_tm;
	/**
	 * Request signing field names, one entry per bar-separated part; null until setRqSgnFlds gets
	 * a non-blank value.
	 */
	private String _rqSgnFlds[];
	private String _rpSgnFlds[];
	private String _val_dt;
	private String _redirect_flag;

	public String getRedirectFlag() {
		return _redirect_flag;
	}

	public void setRedirectFlag(String redirectFlag) {
		this._redirect_flag = redirectFlag;
	}

	public String getValDT() {
		return _val_dt;
	}

	public void setValDT(String valDt) {
		this._val_dt = valDt;
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public String getVerNo() {
		return _ver_no;
	}

	public void setVerNo(String ver_no) {
		this._ver_no = ver_no;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		this._type = type;
	}

	public String getMercId() {
		return _merc_id;
	}

	public void setMercId(String merc_id) {
		this._merc_id = merc_id;
	}

	public String getSvrCd() {
		return _svr_cd;
	}

	public void setSvrCd(String svrCd) {
		this._svr_cd = svrCd;
	}

	public String getTxnCd() {
		return _txn_cd;
	}

	public void setTxnCd(String txn_cd) {
		this._txn_cd = txn_cd;
	}

	public String getSts() {
		return _sts;
	}

	public void setSts(String sts) {
		this._sts = sts;
	}

	public String getAdd_tm() {
		return _add_tm;
	}

	public void setAdd_tm(String add_tm) {
		this._add_tm = add_tm;
	}

	@Override
	public String toString() {
		// Prints nine bracketed values in this order; _svr_cd, _redirect_flag and both field
		// arrays are not included.
		return String.format("[%s][%s][%s][%s][%s][%s][%s][%s][%s]",
				_id,_ver_no, _type, _merc_id, _txn_cd, _sts, _val_dt, _add_tm, _channel);
	}

	public String getChannel() {
		return _channel;
	}

	public void setChannel(String _channel) {
		this._channel = _channel;
	}

	public void setRpSgnFlds(String rpSgnFlds) {
		// Null, empty or whitespace-only input returns at once, so an array set earlier is kept
		// rather than cleared.
		if (StringUtils.isBlank(rpSgnFlds))
			return;

		// split takes a regular expression, so the bar is escaped; "a|b|c" gives three entries,
		// and trailing empty parts such as in "a|b|" are dropped by String.split.
		_rpSgnFlds = rpSgnFlds.split("\\|");
	}

	public String getRpSgnFlds() {
		return "";
	}

	public String[] getRspSgnFlds() {
		// Returns the stored array itself, or null when no non-blank value was ever set.
		return _rpSgnFlds;
	}

	public void setRqSgnFlds(String rqSgnFlds) {
		if (StringUtils.isBlank(rqSgnFlds))
			return;

		_rqSgnFlds = rqSgnFlds.split("\\|");
	}

	public String getRqSgnFld() {
		return "";
	}

	public String[] getReqSgnFlds() {
		return _rqSgnFlds;
	}
}
