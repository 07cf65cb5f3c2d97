/*
 * Pairs a matched version row with the newest version number and a status code: normal, disabled
 * or not yet in force. The default constructor starts in NORMAL_VERSION with no row.
 */
package com.aldalin.ecp.app.cashier;

public class MrAPIVersionWraper {

	private MrAPIVersion _version;
	private String _lastVersion;
	private int _status;
	public final static int NORMAL_VERSION = 0;
	public final static int DISABLE_VERSION = 1;
	public final static int UNENABLE_VERSION = 2;

	public MrAPIVersionWraper() {
		_status = NORMAL_VERSION;
	}

	public MrAPIVersionWraper(MrAPIVersion version, int status) {
		this._version = version;
		this._status = status;
	}

	public MrAPIVersion getVersion() {
		return _version;
	}

	public void setVersion(MrAPIVersion version) {
		this._version = version;
		// Copies the row's own number into the last version, so a caller wanting a different value
		// must call setLastVersion afterwards; a null version throws NullPointerException here.
		this._lastVersion = version.getVerNo();
	}

	public String getLastVersion() {
		return _lastVersion;
	}

	public void setLastVersion(String version) {
		this._lastVersion = version;
	}

	public int getStatus() {
		return _status;
	}

	public void setStatus(int status) {
		this._status = status;
	}

}
