/*
 * Acts as the single servlet entry point: GET is handed to doPost, which maps the request's
 * charset code to an encoding. It stores that encoding in the shared HiIPSServiceImpl's per-thread
 * charset and passes the request to the service's execute. init must give the service the servlet
 * config before any request arrives, because that sets up its version cache and signing service.
 */
package com.brinofen.cashier.web;

import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HiIPSDispatcherServlet extends HttpServlet {
	private Logger _log = HiLog.getLogger("IPOS.trc");
	/**
	 * One service instance serves every request, and only the per-thread charset is kept separate
	 * between them.
	 */
	HiIPSServiceImpl channelService =  new HiIPSServiceImpl();
	
	public void destroy() {
		super.destroy();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		doPost(request, response);

	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		try {
			_log.info("doPost:["+request.getRequestURL().toString()+"]");
			String char_set = request.getParameter("charset");
			// A missing or empty code leaves the request encoding untouched but still sets GBK on
			// the service, and unknown codes also fall back to GBK.
			if (char_set!=null&&!"".equals(char_set)) {
				// 00：GBK
				// 01：GB2312
				// 02：UTF-8
				// 其他：GBK
				if ("00".equals(char_set)) {
					request.setCharacterEncoding("GBK");
					channelService.setCharset("GBK");
				} else if ("01".equals(char_set)) {
					request.setCharacterEncoding("GB2312");
					channelService.setCharset("GB2312");
				} else if ("02".equals(char_set)) {
					request.setCharacterEncoding("UTF-8");
					channelService.setCharset("UTF-8");
				} else {
					request.setCharacterEncoding("GBK");
					channelService.setCharset("GBK");
				}
			}else{
				_log.info("商户未上送编码格式，使用默认编码GBK");
				channelService.setCharset("GBK");
			}
			
			channelService.execute(request, response);
		} catch (Throwable t) {
			// Any failure is logged to the error log and rethrown, ServletExceptions as they are
			// and anything else wrapped in one.
			Logger log = HiLog.getErrorLogger("IPOS.log");
			log.error(t, t);
			if(t instanceof ServletException){
				throw (ServletException)t;
			}
			throw new ServletException(t);
		}
	}

	public void init() throws ServletException {
		System.out.println("IPS init");
		channelService.init(this.getServletConfig());
	}
}
