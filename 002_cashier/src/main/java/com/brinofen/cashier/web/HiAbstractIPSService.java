/*
 * Handles one cashier HTTP request from start to finish. execute turns the form parameters into an
 * ETF and resolves the API version from service, merchantId, version and channel. It then verifies
 * the signature, wraps the body in a HiMessage and invokes the service bean. The version's
 * redirect flag decides whether the reply is a signed form or a forward, redirect or JSON page.
 * Every failure ends in doErrorResponse, which logs a monitor event and writes an error form. init
 * must run first, because it creates the version cache and the signing service, and the caller
 * must set the thread's charset before execute.
 */
package com.brinofen.cashier.web;

import com.brinofen.cashier.HiAPIVersion;
import com.brinofen.cashier.HiAPIVersionWraper;
import com.brinofen.cashier.HiAPIVersions;
import com.brinofen.cashier.HiErrorMessage;
import com.brinofen.cashier.HiIPSMessageCode;
import com.brinofen.cashier.HiSignService;
import com.brinofen.cashier.exception.HiIPSException;
import com.brinofen.common.HiForm2Etf;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiETFUtils;
import com.brinofen.message.HiMessage;
import com.brinofen.mon.event.EventInfo;
import com.brinofen.mon.event.HiJavaMonEvent;
import com.brinofen.util.HiStringManager;
import com.brinofen.web.atc.HiETF2HashMapList;
import com.brinofen.web.service.HiAbstractChannelService;
import com.brinofen.web.service.IChannelService;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;

public abstract class HiAbstractIPSService extends HiAbstractChannelService
		implements IChannelService,HiIPSMessageCode {
	
	protected Logger _log = HiLog.getLogger("IPOS.trc");
	
	protected HiAPIVersions _apiVersions = null;
	protected HiSignService _sign = null;
	
	/**
	 * Looks up response message text by its code, as in sm.getString("IPS00001").
	 */
	protected static HiStringManager sm = HiStringManager.getManager();
	
	/**
	 * These instance fields are filled in execute just before the service is invoked and are read
	 * by doErrorResponse for the monitor event, so they hold whatever the latest request reaching
	 * that step stored.
	 */
	private String msgId = null;
	private String serverNm = null;
	private String txnCd = null;
	
	/**
	 * The redirect field ("0") and the response field ("1") below are compared against the
	 * version's redirect flag in execute.
	 */
	private  String redirect = "0";       //重定向标志
	private  String response="1";		  //同步响应
	
	/**
	 * Returns null on any thread where setCharset has not been called, and that null then reaches
	 * signing and setCharacterEncoding.
	 */
	protected ThreadLocal<String> charset = new ThreadLocal<String>(); // each request thread sets its own
	
	public HiAbstractIPSService() {
		super();
	}

	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		String channel = getChannel(request.getRequestURI());
		HiErrorMessage errorMessage = new HiErrorMessage();
		HiMessage msg = null;
		try {
			HiETF requestEtf = HiETFFactory.createETF();

			HiForm2Etf form2Etf = new HiForm2Etf(_dataConvert);
			
			form2Etf.setIgnoreCase(false);

			form2Etf.process(request, requestEtf);
			if (_log.isInfoEnabled()) {
				_log.info("REQ ETF: [" + requestEtf + "]" + " channel:["
						+ channel + "]");
			}

			// The error message is prefilled with the request identifiers and the IPS00001 default
			// before any check that can throw, so every later error reply carries them.
			setInitErrorMessage(errorMessage, requestEtf);
			// Throws HiIPSException for missing fields, an unknown version or a disabled one; the
			// catch below turns the exception's code into the reply.
			HiAPIVersion version = apiVersionControl(requestEtf, channel);
			_log.info("The select version is:" + version.toString());
			// 从版本表中得到对应的服务名以及服务器名称
			String service = version.getTxnCd();
			String serverName = version.getSvrCd();
			// 获取跳转方式
			String redirect_flag = version.getRedirectFlag();

			if (_log.isInfoEnabled()) {
				_log.debug("server:[" + serverName + "]; " + "service: ["
						+ service + "]");
			}

			// If the signature check fails, the error form is written directly and the service is
			// never invoked.
			if (!_sign.verifySign(version, requestEtf, getCharset())) {
				_log.info("verify sign failed");
				errorMessage.setMerchantId(requestEtf
						.getChildValueBase("merchantId"));
				errorMessage.setRequestId(requestEtf
						.getChildValueBase("requestId"));
				errorMessage.setService(requestEtf.getChildValueBase("service"));
				errorMessage.setRspCode("IPS00008");
				errorMessage.setRspMessage(sm.getString("IPS00008"));
				doErrorResponse(errorMessage, request, response);
				return;
			}

			msg = buildMessage(serverName, service);
			msg.setBody(requestEtf);
			
			//添加远程ip
			msg.setHeadItem("SIP", this.getRemoteIP(request));
			
			//将servlet的request和response 放入消息体头 
			bindRqData(msg,request, response);

			
			if (_log.isDebugEnabled()) {
				_log.debug("serverName: [" + serverName + "]");
				_log.debug("HiMessage: [" + msg + "]");
			}
			
			msgId = msg.getRequestId();
			serverNm = serverName;
			txnCd = service;

			// The returned message replaces the request message, and its ETF body and head items
			// drive the response chosen below.
			msg = this._serviceBean.invoke(msg);
			
			_log.info("类型："+requestEtf.getChildValueBase("service"));
			_log.info("跳转方式："+redirect_flag);
			
			//若重定向标志为0  则作重定向处理
			//若同步响应则，doResponse
			//若其他情况则都做默认的重定向处理
			if (this.redirect.equals(redirect_flag)) {
				doRedirectResponse(version, msg, request, response);
			} else if (this.response.equals(redirect_flag)) {
				doResponse(version, msg, request, response);
			} else {
				//默认重定向
				doRedirectResponse(version, msg, request, response);
			}
		} catch (HiIPSException e) {
			_log.error(e, e);
			_log.info("MsgId:[" + (msg == null ? null : msg.getRequestId()) + "] " + e, e);

			// The exception's code and message override the IPS00001 default set earlier.
			errorMessage.setRspCode(e.getCode());
			errorMessage.setRspMessage(e.getMessage());

			try {
				doErrorResponse(errorMessage, request, response);
			} catch (Exception e1) {
				throw new ServletException(e1);
			}
		} catch (Throwable t) {
			// Any other failure keeps the prefilled IPS00001 code, and a failure while writing the
			// error reply is wrapped in a ServletException.
			_log.info(t, t);
			try {
				doErrorResponse(errorMessage, request, response);
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}

	}
	/**
	 * request.getSession() creates a session when none exists, so every handled request ends up
	 * with one.
	 */
	public void bindRqData(HiMessage msg,HttpServletRequest request,
			HttpServletResponse response){
		msg.setHeadItem("_WEB_REQUEST",request);
		msg.setHeadItem("_WEB_RESPONSE",response);
		msg.setHeadItem("_WEB_SESSION", request.getSession());
		msg.setHeadItem("_WEB_APPLICATION",request.getSession().getServletContext());
	}

	/**
	 * The version cache and signing service are created before super.init, and a HiException from
	 * the signer stops servlet startup.
	 */
	public void init(ServletConfig config) throws ServletException {

		_apiVersions = new HiAPIVersions();
		_apiVersions.setLogger(_log);

		try {
			_sign = new HiSignService(_log);
		} catch (HiException e) {
			throw new ServletException(e.getMessage(), e);
		}
		
		super.init(config);
	}

	public HiAPIVersion apiVersionControl(HiETF root, String channel)
			throws HiIPSException {

		String type = root.getChildValueBase("service");
		String mercId = root.getChildValueBase("merchantId");
		String version = root.getChildValueBase("version");
		String tmp = root.getChildValueBase("channelId");
		// A non-blank channelId in the body overrides the channel taken from the URL.
		if (StringUtils.isNotBlank(tmp)) {
			channel = tmp;
		}
		_log.debug("channel:[" + channel + "]");

		if (StringUtils.isBlank(type) || StringUtils.isBlank(mercId)
				|| StringUtils.isBlank(version)) {
			throw new HiIPSException("IPS00002", "biz_type|MerchantId|Version");
		}

		HiAPIVersionWraper versionWraper;

		try {
			// Any lookup failure, including a missing entry, is reported as IPS00003 together with
			// the request's type, merchant and version.
			versionWraper = _apiVersions.getFromCache(version, mercId, type,
					channel);

			_log.debug("version FromCache :[" + versionWraper.getVersion()
					+ "]");
		} catch (Exception e) {
			throw new HiIPSException("IPS00003", type, mercId, version);
		}

		switch (versionWraper.getStatus()) {
		case HiAPIVersionWraper.DISABLE_VERSION:
			throw new HiIPSException("IPS00004", versionWraper.getVersion()
					.getVerNo());
		case HiAPIVersionWraper.UNENABLE_VERSION:
			throw new HiIPSException("IPS00005", versionWraper.getVersion()
					.getVerNo());
		default:
			break;
		}

		_log.debug("[" + version + "][" + versionWraper.getLastVersion() + "]");
		// String comparison is lexicographic, so "1.10" sorts before "1.9" and would be logged as
		// older; an older version is only logged and is still used.
		if (version.compareTo(versionWraper.getLastVersion()) < 0) {

			_log.debug("merchantId:[" + mercId + "],type[" + type
					+ "],lastest version:[" + versionWraper.getLastVersion()
					+ "]");
		}

		return versionWraper.getVersion();

	}

	public HiErrorMessage setInitErrorMessage(HiErrorMessage errorMessage,
			HiETF root) {

		errorMessage.setService(root.getChildValueBase("service"));
		errorMessage.setMerchantId(root.getChildValueBase("merchantId"));
		errorMessage.setVersion(root.getChildValueBase("version"));
		errorMessage.setOrderId(root.getChildValueBase("orderId"));

		errorMessage.setRspCode("IPS00001");
		errorMessage.setRspMessage(sm.getString("IPS00001"));
		return errorMessage;

	}
	
	
	/**
	 * PropertyUtils.describe returns every readable property, including "class". Only String
	 * values are copied, so that entry, nulls and non-string properties are left out of the ETF.
	 */
	@SuppressWarnings("unchecked")
	public HiETF createETF(Object object) throws IllegalAccessException,
    InvocationTargetException, NoSuchMethodException {
		
		HiETF etf = HiETFFactory.createETF();
		
		Map map = PropertyUtils.describe(object);
		
		Iterator iter = map.keySet().iterator();
		while(iter.hasNext()){
			String name = (String)iter.next();
			Object value = map.get(name);
			
			if(value instanceof String){
				etf.setChildValueBase(name, value.toString());
			}
			
		}
		
		return etf;
	}
	
	public void doResponse(HiAPIVersion version, HiMessage msg,
			HttpServletRequest request, HttpServletResponse response)
			throws HiIPSException, IOException, ServletException {
		HiETF root = msg.getETFBody();

		// The signature is computed before serverSign, signType and charset are added, so those
		// three fields are not covered by it.
		String returnSign = _sign.sign(version, root, getCharset());

		if (_log.isDebugEnabled()) {
			_log.debug("serverSign:[" + returnSign + "]");
		}

		root.setChildValueBase("serverSign", returnSign);
		
		root.setChildValueBase("signType", "RSA");
		
		// This is the reverse of the dispatcher's charset codes: UTF-8 gives "02", GB2312 gives
		// "01", and anything else gives "00".
		if ("UTF-8".equals(getCharset())) {
			root.setChildValueBase("charset", "02");
		} else if ("GB2312".equals(getCharset())) {
			root.setChildValueBase("charset", "01");
		} else {//GBK
			root.setChildValueBase("charset", "00");
		}
		
		root.removeChildNode("PUB_CERT");

		if (_log.isInfoEnabled()) {
			_log.info(" MsgId:[" + msg.getRequestId() + "] " + "RSP ETF: ["
					+ root + "]");
		}

		// The encoding must be set before getWriter, because the writer's encoding is fixed on
		// first use.
		response.setCharacterEncoding(getCharset());
		
		String tx_type = root.getChildValueBase("service");
		_log.info("tx_type : ["+tx_type+"]");
		// DirectPayNoPsw replies are built by hand without merchantId, with null values written as
		// empty strings. For example, the children service=DirectPayNoPsw, merchantId=M1, amt=5
		// give "service=DirectPayNoPsw&amt=5" once the leading '&' is cut.
		if("DirectPayNoPsw".equals(tx_type)){
			String rsp_str = "";
			@SuppressWarnings("unchecked")
			ArrayList<HiETF> list = (ArrayList<HiETF>) root.getChildNodes();
			for(int i=0; i<list.size(); i++){
				HiETF tmp = list.get(i);
				if("merchantId".equals(tmp.getName())){
					continue;
				}
				String tmp_value = tmp.getValue()==null?"":tmp.getValue();
				rsp_str += "&"+tmp.getName()+"="+tmp_value;
			}
			rsp_str = rsp_str.substring(1);
			response.getWriter().print(rsp_str);
			_log.info("返回form数据：["+rsp_str+"]");
		}else{
			response.getWriter().print(HiETFUtils.etf2form(root));
			_log.info("返回form数据：["+HiETFUtils.etf2form(root));
		}


	}

	public void doRedirectResponse(HiAPIVersion version, HiMessage msg,
			HttpServletRequest request, HttpServletResponse response)
			throws HiIPSException, IOException, ServletException {
		HiETF root = msg.getETFBody();

		if (_log.isInfoEnabled()) {
			_log.info(" MsgId:[" + msg.getRequestId() + "] " + "RSP ETF: ["
					+ root + "]");
		}

		// The ETF is stored as a request attribute so that a forwarded page or the JSON fallback
		// below can read it.
		request.setAttribute("ETF", new HiETF2HashMapList(root).map());

		// A SEND_OUTPUT head item wins and causes a forward; otherwise SEND_REDIRECT causes a
		// browser redirect, and if neither is present the ETF is written as JSON.
		String output = msg.getHeadItem("SEND_OUTPUT");
		_log.info("output : ["+output+"]");
		if (StringUtils.isNotBlank(output)) {
			if (_log.isInfoEnabled()) {
				_log.info(" MsgId:[" + msg.getRequestId() + "] "
						+ "RSP: forward PAGE:  [" + output + "]");

			}
			request.getRequestDispatcher(output).forward(request, response);
		} else {
			output = msg.getHeadItem("SEND_REDIRECT");
			if (StringUtils.isNotBlank(output)) {
				if (_log.isInfoEnabled()) {
					_log.info(" MsgId:[" + msg.getRequestId() + "] "
							+ "RSP: sendRedirect PAGE: :  [" + output + "]");

				}
				response.sendRedirect(output);
				
				return;
			}

			// The configured _encoding is used if it is set, and GBK if not; it has to be set
			// before the writer is obtained below.
			if (StringUtils.isNotBlank(_encoding)) {
				response.setCharacterEncoding(_encoding);
				response.setContentType("text/html;charset=" + _encoding);
			} else {
				response.setCharacterEncoding("GBK");
				response.setContentType("text/html;charset=" + "GBK");
			}
			if (response.isCommitted()) {
				return;
			}
			if (request.getAttribute("ETF") == null) {
				return;
			}

			Object jsonObject = JSONObject.fromObject(request
					.getAttribute("ETF"));

			PrintWriter pw = response.getWriter();
			String jsoncallback = jsonObject.toString();
			if (StringUtils.isNotBlank(jsoncallback)) {
				if (_logInfo.isInfoEnabled()) {

					_logInfo.info("MsgId:[" + msg.getRequestId()
							+ "];jsoncallback:[" + jsoncallback + "]");

				}
				pw.print(jsoncallback);
			} else {
				pw.print(jsonObject);
			}

			if (pw != null) {
				pw.close();
			}

		}

	}

	public void doErrorResponse(HiErrorMessage errorMessage,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The error form contains the String properties of errorMessage.
		HiETF root = createETF(errorMessage);
		
		Calendar calendar = Calendar.getInstance();
		
		String sysDate = DateFormatUtils.format(calendar.getTime(), "yyMMdd");
		
		// Events go to a daily file, evt_ followed by the yyMMdd date, under the log folder of the
		// HWORKDIR system property.
		String filPath = System.getProperty("HWORKDIR")+"/log/evt_"+sysDate+".log";
		
		try{
			EventInfo mcgErrorEvent = new EventInfo();
			mcgErrorEvent.setMsgid(msgId);
			mcgErrorEvent.setBuscnl("WWW");
			mcgErrorEvent.setSyscnl("IPS");
			mcgErrorEvent.setModnm("MCG");
			mcgErrorEvent.setInsid("IPS");
			mcgErrorEvent.setSvrnm(serverNm);
			mcgErrorEvent.setTxncd(txnCd);
			mcgErrorEvent.setEvttyp("E");
			mcgErrorEvent.setEvtlvl("1");
			mcgErrorEvent.setEvtctt(errorMessage.getRspCode());
			
			HiJavaMonEvent mon = new HiJavaMonEvent(); 
			mon.EventSaveToFil(filPath,mcgErrorEvent);
		}catch(Exception e){
			_log.info("Writing the motior log failed.");
			e.printStackTrace();
			// The finally block still runs after this return, so the error form is written to the
			// client whether or not the event file was written.
			return;
		}finally{

			if (_log.isInfoEnabled()) {
				_log.info("RSP ERROR ETF: [" + root + "]");
			}
			
			response.setCharacterEncoding(getCharset());
			response.getWriter().print(HiETFUtils.etf2form(root));
		}
	}

	/**
	 * Maps the last path segment to a channel code. For example, ".../cashier" gives "8",
	 * ".../gateway3" gives "3", and ".../gateway" or a trailing "/" gives "0" because there is no
	 * final digit.
	 */
	public static String getChannel(String url) {
		int idx = url.lastIndexOf('/');
		String channel = "0";

		if (idx != -1) {
			String tmp = url.substring(idx + 1);
			if ("payTransaction".equals(tmp)) {
				channel = "9";
			} else if("cashier".equals(tmp)){
				channel = "8";
			} else if("mobileCashier".equals(tmp)){
				channel = "7";
			} else if("fundPay".equals(tmp)){
				channel = "6";
			} else if (tmp.length() > 0) {
				char c = tmp.charAt(tmp.length() - 1);
				channel = String.valueOf(c);
				if (!NumberUtils.isNumber(channel)) {
					channel = "0";
				}
			}
		}
		return channel;

	}

	/**
	 * Builds the request message addressed to serverName, with service as the transaction code,
	 * and stamps the send time in milliseconds.
	 */
	private HiMessage buildMessage(String serverName, String service) {

		HiMessage msg = new HiMessage(serverName, _msgType);
		msg.setHeadItem("ECT", "text/etf");
		msg.setHeadItem("SDT", serverName);
		msg.setHeadItem("STC", service);
		msg.setHeadItem("SCH", "rq");
		msg.setHeadItem("STM", new Long(System.currentTimeMillis()));

		return msg;
	}
	
	//获取远程ip
	public String getRemoteIP(HttpServletRequest request){
		String clientIp = request.getHeader("x-forwarded-for");
		if (clientIp == null || clientIp.length() == 0
				|| "unknown".equalsIgnoreCase(clientIp)) {
			clientIp = request.getHeader("Proxy-Client-IP");
		}
		if (clientIp == null || clientIp.length() == 0
				|| "unknown".equalsIgnoreCase(clientIp)) {
			clientIp = request.getHeader("WL-Proxy-Client-IP");
		}
		if (clientIp == null || clientIp.length() == 0
				|| "unknown".equalsIgnoreCase(clientIp)) {
			clientIp = request.getRemoteAddr();
		}
		return clientIp;
	}

	public String getCharset() {
		return charset.get();
	}
	public void setCharset(String charset) {
		this.charset.set(charset);
	}

	public static void main(String args[])
			throws UnsupportedEncodingException {

	}
}
