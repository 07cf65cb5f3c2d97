/*
 * Stand-in for the platform's channel service base (no registry serves the platform): init sets the
 * fields from the servlet's init parameters dataConvert, msgType, encoding and logInfo.
 */
package com.brinofen.web.service;

import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public abstract class HiAbstractChannelService implements IChannelService {
	protected String _dataConvert;
	protected String _msgType;
	protected String _encoding;
	protected Logger _logInfo;
	protected HiServiceBean _serviceBean;

	public void init(ServletConfig config) throws ServletException {
		_dataConvert = config.getInitParameter("dataConvert");
		_msgType = config.getInitParameter("msgType");
		_encoding = config.getInitParameter("encoding");
		_logInfo = HiLog.getLogger(config.getInitParameter("logInfo"));
		_serviceBean = new HiServiceBean();
	}
}
