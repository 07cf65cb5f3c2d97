/*
 * Message handler that maps a request's version, partner, business type and channel to an internal
 * transaction code. containerInit must run before process, because it builds the MrAPIVersions
 * lookup that process uses. process reads the body, rejects missing fields and looks up the
 * version entry. It then writes that entry's transaction code into both the STC header and the
 * body's TxnCd. Most failures set RspCd and RspMsg on the body before throwing YGException with
 * the same code.
 */
package com.aldalin.ecp.app.cashier.handler;

import com.aldalin.ecp.app.cashier.MrAPIVersion;
import com.aldalin.ecp.app.cashier.MrAPIVersionWraper;
import com.aldalin.ecp.app.cashier.MrAPIVersions;
import com.aldalin.ecp.app.cashier.exception.MrIPSException;
import com.yuangou.ecp.bp.core.common.exception.YGException;
import com.yuangou.ecp.bp.core.common.message.YGBizMessage;
import com.yuangou.ecp.bp.core.common.message.YGBizMessageContext;
import com.yuangou.ecp.bp.core.common.message.YGEDB;
import com.yuangou.ecp.bp.core.common.pubinterface.IHandler;
import com.yuangou.ecp.bp.core.common.yglog4j.Logger;
import com.yuangou.ecp.bp.core.framework.event.ContainerEvent;
import com.yuangou.ecp.bp.core.framework.event.IContainerInitListener;

import org.apache.commons.lang.StringUtils;

public class MrAPIVerCtl implements IHandler, IContainerInitListener {
	private Logger _log = null;
	/**
	 * Null until containerInit runs; process uses it without a check.
	 */
	MrAPIVersions _versions = null;

	public MrAPIVerCtl() {
	}

	public void process(YGBizMessageContext messageContext) throws YGException {
		YGBizMessage message = messageContext.getCurrentMsg();
		YGEDB root = message.getEDBBody();
		String version;
		String merc_id;
		String txnCod;
		String channelNo;
		MrAPIVersionWraper vwraper;
		MrAPIVersion vobj;

		version = root.getChildValue("version_no");
		merc_id = root.getChildValue("partner_id");
		txnCod = root.getChildValue("biz_type");
		channelNo = root.getChildValue("channel");

		// Channel is not required here; only version, partner and business type are mandatory
		// (200003).
		if (StringUtils.isBlank(version) || StringUtils.isBlank(merc_id)
				|| StringUtils.isBlank(txnCod)) {
			root.setChildValue("RspCd", "200003");
			root.setChildValue("RspMsg", "data is invalid");
			throw new YGException("200003", "data is invalid");

		}

		// A blank channel becomes "0", so the lookup always gets a non-blank channel key.
		if (StringUtils.isBlank(channelNo)) {
			channelNo = "0";
		}

		try {
			vwraper = _versions.get(version, merc_id, txnCod, channelNo);
		} catch (MrIPSException ex) {
			throw new YGException("200004", "version invalid, please upgrade");
		}

		if (vwraper == null) {
			root.setChildValue("RspCd", "200004");
			root.setChildValue("RspMsg", "version invalid, please upgraded");
			throw new YGException("200004", "version invalid, please upgrade");
		}

		vobj = vwraper.getVersion();

		// A matching version entry with a blank transaction code is rejected separately as 200005.
		if (StringUtils.isBlank(vobj.getTxnCd())) {
			root.setChildValue("RspCd", "200005");
			root.setChildValue("RspMsg", "itxncd is empty");
			throw new YGException("200005", "itxncd is empty");
		}

		message.setHeadItem("STC", vobj.getTxnCd());
		root.setChildValue("TxnCd", vobj.getTxnCd());
	}

	public void containerInit(ContainerEvent evt) throws YGException {
		this._log = evt.getLog();
		this._versions = new MrAPIVersions(this._log);
	}
}
