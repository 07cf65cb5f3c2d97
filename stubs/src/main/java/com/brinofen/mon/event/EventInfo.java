/*
 * Stand-in for the platform's monitor event (no registry serves the platform).
 */
package com.brinofen.mon.event;

public class EventInfo {
	private String _msgid, _buscnl, _syscnl, _modnm, _insid, _svrnm, _txncd, _evttyp, _evtlvl, _evtctt;

	public void setMsgid(String msgid) {
		_msgid = msgid;
	}

	public void setBuscnl(String buscnl) {
		_buscnl = buscnl;
	}

	public void setSyscnl(String syscnl) {
		_syscnl = syscnl;
	}

	public void setModnm(String modnm) {
		_modnm = modnm;
	}

	public void setInsid(String insid) {
		_insid = insid;
	}

	public void setSvrnm(String svrnm) {
		_svrnm = svrnm;
	}

	public void setTxncd(String txncd) {
		_txncd = txncd;
	}

	public void setEvttyp(String evttyp) {
		_evttyp = evttyp;
	}

	public void setEvtlvl(String evtlvl) {
		_evtlvl = evtlvl;
	}

	public void setEvtctt(String evtctt) {
		_evtctt = evtctt;
	}

	/** The fields joined by |. */
	@Override
	public String toString() {
		return String.join("|", _msgid, _buscnl, _syscnl, _modnm, _insid, _svrnm, _txncd, _evttyp, _evtlvl, _evtctt);
	}
}
