/*
 * Checked exception that carries a message code and one to four string arguments. getMessage
 * builds its text on each call by passing the code and arguments to the shared YGStringManager.
 */
package com.aldalin.ecp.app.cashier.exception;

import com.yuangou.ecp.bp.core.common.util.YGStringManager;

public class MrIPSException extends Exception {
	private String _code;
	private String[] _args;
	private YGStringManager _sm = YGStringManager.getManager();

	public MrIPSException(String code, String arg) {
		construct(code, new String[] { arg });
	}

	public MrIPSException(String code, String arg1, String arg2) {
		construct(code, new String[] { arg1, arg2 });
	}

	public MrIPSException(String code, String arg1, String arg2, String arg3) {
		construct(code, new String[] { arg1, arg2, arg3 });
	}

	public MrIPSException(String code, String arg1, String arg2, String arg3,
			String arg4) {
		construct(code, new String[] { arg1, arg2, arg3, arg4 });
	}

	/**
	 * Public, so a caller can replace the code and arguments after creation; getMessage and
	 * getCode reflect whatever was set last.
	 */
	public void construct(String code, String[] args) {
		this._code = code;
		this._args = args;
	}

	public String getCode() {
		return this._code;
	}

	public String getMessage() {
		return _sm.getString(_code, _args);
	}
}
