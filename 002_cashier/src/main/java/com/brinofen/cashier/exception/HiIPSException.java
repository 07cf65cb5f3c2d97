/*
 * Carries an error code plus one to four string arguments. `getMessage` looks up the text for the
 * code in HiStringManager and formats it with those arguments on each call, so callers match on
 * `getCode` rather than on the text.
 */
package com.brinofen.cashier.exception;

import com.brinofen.util.HiStringManager;

public class HiIPSException extends Exception {
	private String _code;
	private String[] _args;
	private HiStringManager _sm = HiStringManager.getManager();

	public HiIPSException(String code, String param1) {

		construct(code, new String[] { param1 });
	}

	public HiIPSException(String code, String param1, String param2) {

		construct(code, new String[] { param1, param2 });
	}

	public HiIPSException(String code, String param1, String param2,
			String param3) {

		construct(code, new String[] { param1, param2, param3 });
	}

	public HiIPSException(String code, String param1, String param2,
			String param3, String param4) {

		construct(code, new String[] { param1, param2, param3, param4 });
	}

	public void construct(String code, String[] param) {
		this._code = code;
		this._args = param;
	}

	public String getCode() {
		return this._code;
	}

	@Override
	public String getMessage() {
		return this._sm.getString(this._code, this._args);
	}
}
