/*
 * Maps a request's version_no, partner_id, biz_type and channel to an internal transaction code.
 * The first three fields are required, and a blank channel defaults to "0". The version is looked
 * up in HiAPIVersions, and its transaction code goes into header item STC and body field TXN_CD.
 * Most failures set RSP_CD and RSP_MSG in the body before throwing HiException with the same code.
 * `serverInit` creates the version table, so it must run before `process`.
 */
package com.brinofen.cashier.handler;

import com.brinofen.cashier.HiAPIVersion;
import com.brinofen.cashier.HiAPIVersionWraper;
import com.brinofen.cashier.HiAPIVersions;
import com.brinofen.cashier.exception.HiIPSException;
import com.brinofen.exception.HiException;
import com.brinofen.framework.event.IServerInitListener;
import com.brinofen.framework.event.ServerEvent;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.pubinterface.IHandler;

import org.apache.commons.lang.StringUtils;

public class HiAPIVerCtl implements IHandler, IServerInitListener {
	private Logger _log = null;

	HiAPIVersions _versions = null;

	public void process(HiMessageContext context) throws HiException {
		HiMessage msg = context.getCurrentMsg();
		HiETF root = msg.getETFBody();

		String verNo = root.getChildValue("version_no");
		String mercId = root.getChildValue("partner_id");
		String txnCod = root.getChildValue("biz_type");
		String channel = root.getChildValue("channel");
		if ((StringUtils.isBlank(verNo)) || (StringUtils.isBlank(mercId))
				|| (StringUtils.isBlank(txnCod))) {
			root.setChildValue("RSP_CD", "200003");
			root.setChildValue("RSP_MSG", "data is invalid");
			throw new HiException("200003", "data is invalid");
		}
		if (StringUtils.isBlank(channel)) {
			channel = "0";
		}
		HiAPIVersionWraper versionWraper;
		
		// A lookup exception maps to the same 200004 code as a missing version, but unlike that
		// case it sets no RSP_CD or RSP_MSG in the body.
		try {
			versionWraper = this._versions.get(verNo, mercId, txnCod,
					channel);
		}catch (HiIPSException e) {
			throw new HiException("200004", "version invalid, please upgrade");
		}

		if (versionWraper == null) {
			
			root.setChildValue("RSP_CD", "200004");
			root.setChildValue("RSP_MSG", "version invalid, please upgraded");
			throw new HiException("200004", "version invalid, please upgrade");
		}
		HiAPIVersion version = versionWraper.getVersion();

		// A version entry without an internal code is rejected rather than passed on with an empty
		// STC.
		if (StringUtils.isBlank(version.getTxnCd())) {

			root.setChildValue("RSP_CD", "200005");
			root.setChildValue("RSP_MSG", "itxncd is empty");
			throw new HiException("200005", "itxncd is empty");
		}
		msg.setHeadItem("STC", version.getTxnCd());
		root.setChildValue("TXN_CD", version.getTxnCd());
	}

	public void serverInit(ServerEvent event) throws HiException {
		this._log = event.getLog();
		this._versions = new HiAPIVersions(this._log);
	}

}
