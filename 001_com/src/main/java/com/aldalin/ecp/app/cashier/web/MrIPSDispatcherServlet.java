/*
 * Receives IPOS requests, treating GET the same as POST, and hands each one to a single
 * MrIPSServiceImpl created with the servlet. Before handing over, it sets that service's charset
 * from the request's "charset" parameter. The same service instance, and so its charset setting,
 * is shared by every request. init passes the servlet config to the service. Any failure is logged
 * to the error log and rethrown as a ServletException.
 */
package com.aldalin.ecp.app.cashier.web;

import com.yuangou.ecp.bp.core.common.yglog4j.Logger;
import com.yuangou.ecp.bp.core.common.yglog4j.YGLogger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * IPOS转发请求
 *
 */
public class MrIPSDispatcherServlet extends HttpServlet {

    private Logger _log = YGLogger.getLogger("IPOS.trc");

    //	代理给channelservice实现
    MrIPSServiceImpl channelService = new MrIPSServiceImpl();

    public void destroy() {
        super.destroy();
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // GET requests follow exactly the same path as POST.
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        try {
            _log.info("doPost:"+"[" + request.getRequestURL().toString() +"]");

			   //商户上送编码格式：00-->GBK, 01-->GB2312, 02-->UTF-8
            String char_set = request.getParameter("charset");  
			// A missing or empty charset, like an unrecognised code, means GBK, the same as 00.
			if(char_set != null && !"".equals(char_set)){
				if("00".equals(char_set )){
					request.setCharacterEncoding("GBK");
					channelService.setCharset("GBK");
				}else if("01".equals(char_set )){
					request.setCharacterEncoding("GB2312");
					channelService.setCharset("GB2312");
				}else if("02".equals(char_set )){
					request.setCharacterEncoding("UTF-8");
					channelService.setCharset("UTF-8");
				}else{
					request.setCharacterEncoding("GBK");
					channelService.setCharset("GBK");
				}			
			}else{
				_log.info("商户未上送编码格式，使用默认编码GBK");
				// Here the request's own encoding is left unchanged; only the service is told GBK.
				channelService.setCharset("GBK");
			}
			// Runs only after setCharset has been called on the service for this request.
			channelService.execute(request, response);
			
			return;

        } catch (Throwable t) {

            Logger log = YGLogger.getErrorLogger("IPOS.log");
            log.error(t, t);


            // ServletExceptions are rethrown as they are; anything else, errors included, is
            // wrapped.
            if (t instanceof ServletException) {
                throw (ServletException)t;
            }

            throw new ServletException(t);
        }
    }

    public void init() throws ServletException {
    	System.out.println("IPS init");
        channelService.init(getServletConfig());
    }

}
