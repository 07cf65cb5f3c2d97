/*
 * Plain stand-in for the platform's back-end servers, which the channel service reaches by server
 * name (head item SDT) and service code (STC): it hands the message back as its reply.
 */
package com.brinofen.web.service;

import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiMessage;

public class HiServiceBean {
	private final Logger _log = HiLog.getLogger("IPOS.trc");

	public <M extends HiMessage> M invoke(M message) {
		_log.info("back-end stand-in: " + message.getHeadItem("SDT") + "/" + message.getHeadItem("STC"));
		return message;
	}
}
