/*
 * Serves the gateway's channel requests through one fixed flow. execute turns the request form
 * into a YGEDB, resolves the API version for the service, merchant, version and channel, and
 * checks the request signature. It then wraps the body in a YGBizMessage, hands it to the
 * inherited service bean and answers with a signed form, a forward, a redirect or JSON. init must
 * run before execute because it creates the version cache and signing service that execute uses.
 * Signing and output read a per-thread charset that setCharset must fill for the current thread,
 * and failures end in doErrorResponse with the codes held by MrErrorMessage.
 */
package com.aldalin.ecp.app.cashier.web;

import com.aldalin.ecp.app.cashier.MrAPIVersion;
import com.aldalin.ecp.app.cashier.MrAPIVersionWraper;
import com.aldalin.ecp.app.cashier.MrAPIVersions;
import com.aldalin.ecp.app.cashier.MrErrorMessage;
import com.aldalin.ecp.app.cashier.MrIPSMessageCode;
import com.aldalin.ecp.app.cashier.MrMercInfos;
import com.aldalin.ecp.app.cashier.MrSignService;
import com.aldalin.ecp.app.cashier.exception.MrIPSException;
import com.yuangou.ecp.bp.core.common.exception.YGException;
import com.yuangou.ecp.bp.core.common.message.YGBizContext;
import com.yuangou.ecp.bp.core.common.message.YGBizMessage;
import com.yuangou.ecp.bp.core.common.message.YGEDB;
import com.yuangou.ecp.bp.core.common.message.YGEDBFactory;
import com.yuangou.ecp.bp.core.common.message.YGEDBUtils;
import com.yuangou.ecp.bp.core.common.util.YGStringManager;
import com.yuangou.ecp.bp.core.common.yglog4j.Logger;
import com.yuangou.ecp.bp.core.common.yglog4j.YGLogger;
import com.yuangou.ecp.bp.web.common.YGETF2HashMapList;
import com.yuangou.ecp.bp.web.common.YGForm2Etf;
import com.yuangou.ecp.bp.web.service.IChannelService;
import com.yuangou.ecp.bp.web.service.YGAbstractChannelService;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * MrAbstractIPSService, 渠道service模版
 */
public abstract class MrAbstractIPSService extends YGAbstractChannelService implements IChannelService,
        MrIPSMessageCode {

    protected Logger _log;
    protected MrAPIVersions _apiVersions;
    protected MrSignService _sign;
    protected static YGStringManager sm = YGStringManager.getManager();
    /**
     * msgId, serverNm and txnCd are instance fields overwritten by each execute call with that
     * call's request id, server code and transaction code.
     */
    private String msgId = null;
    private String serverNm = null;
    private String txnCd = null;
    /**
     * Flag values compared in execute: "0" selects doRedirectResponse and "1" selects doResponse.
     */
    private String redirect = "0";
    private String response = "1";

    protected ThreadLocal<String> charset = new ThreadLocal<String>(); // each request thread sets its own
    protected MrMercInfos _mercInfos = null;

    /**
     * The version cache and signing service stay null until init assigns them.
     */
    public MrAbstractIPSService() {
        _log = YGLogger.getLogger("IPOS.trc");
        _apiVersions = null;
        _sign = null;

        msgId = null;
        serverNm = null;
        txnCd = null;
    }

    public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The channel is taken from the last path segment (see getChannel) and may later be
        // replaced by the request's channelId in apiVersionControl.
        String channel = getChannel(request.getRequestURI());
        MrErrorMessage errorMessage = new MrErrorMessage();

        YGBizMessage msg = null;

        try {

            YGEDB requestEtf = YGEDBFactory.createETF();
            YGForm2Etf form2Etf = new YGForm2Etf(_dataConvert);
            // Field names stay case-sensitive, so later lookups such as "merchantId" or "service"
            // must match the form's spelling exactly.
            form2Etf.setIgnoreCase(false);
            form2Etf.process(request, requestEtf);

            if (_log.isInfoEnabled()) {
                _log.info("REQ ETF: [" + requestEtf + "]" + " channel:[" + channel + "]");
            }

            // Pre-filling gives any later failure a response carrying the request's identifiers
            // and the default code IPS00001.
            setInitErrorMessage(errorMessage, requestEtf);

            /** 版本控制 **/
            MrAPIVersion version = apiVersionControl(requestEtf, channel);
            // apiVersionControl throws MrIPSException (IPS00002 to IPS00005) for missing fields,
            // unknown or unusable versions, and that exception is handled by the first catch
            // below.
            _log.info("The select version is:" + version.toString());

            String service = version.getTxnCd();
            String serverName = version.getSvrCd();
            /** 跳转标识 **/
            String redirect_flag = version.getRedirectFlag();

            if (_log.isInfoEnabled()) {
                _log.debug("server:[" + serverName + "]; service: [" + service + "]");
            }

            /** 验证签名 **/
            if (!_sign.verifySign(version, requestEtf, getCharset())) {
                _log.info("verify sign failed");
                errorMessage.setMerchantId(requestEtf.getChildValueBase("merchantId"));
                errorMessage.setRequestId(requestEtf.getChildValueBase("requestId"));
                errorMessage.setService(requestEtf.getChildValueBase("service"));
                errorMessage.setRspCode("IPS00008");
                errorMessage.setRspMessage(sm.getString("IPS00008"));

                doErrorResponse(errorMessage, request, response);
                return;
            }

            /** 构造message body **/
            msg = buildMessage(serverName, service);
            // The whole request ETF becomes the message body, and the SIP head item carries the
            // client address chosen by getRemoteIP.
            msg.setBody(requestEtf);
            msg.setHeadItem("SIP", getRemoteIP(request));

            /** 绑定web 相关对象到上下文 **/
            bindRqData(msg, request, response);

            if (_log.isDebugEnabled()) {
                _log.debug("serverName: [" + serverName + "]");
                _log.debug("YGBizMessage: [" + msg + "]");
            }

            msgId = msg.getRequestId();
            serverNm = serverName;
            txnCd = service;

            /** 调用service **/
            msg = _serviceBean.invoke(msg);
            _log.info("类型：" + requestEtf.getChildValueBase("service"));
            _log.info("跳转方式：" + redirect_flag);
            /** 跳转校验 **/
            if (redirect.equals(redirect_flag)) {
                doRedirectResponse(version, msg, request, response);
            } else if (this.response.equals(redirect_flag)) {
                doResponse(version, msg, request, response);
            } else {
                // 跳转标识不可识别时按跳转处理
                doRedirectResponse(version, msg, request, response);
            }
        } catch (MrIPSException e) {
            // msg is still null here if the failure came before buildMessage, which the log line
            // allows for.
            _log.error(e, e);
            _log.info("MsgId:[" + (msg == null ? null : msg.getRequestId()) + "] " + e, e);

            // The exception's code and message replace the IPS00001 default while keeping the
            // identifiers already filled in.
            errorMessage.setRspCode(e.getCode());
            errorMessage.setRspMessage(e.getMessage());

            try {
                doErrorResponse(errorMessage, request, response);
            } catch (Exception e1) {
                throw new ServletException(e1);
            }
        } catch (Throwable t) {
            // For any other failure, the error response carries whatever errorMessage holds,
            // normally the IPS00001 default, and is not filled at all if form parsing itself
            // failed.
            _log.info(t, t);
            // 输出errorMessage的错误
            try {
                doErrorResponse(errorMessage, request, response);
            } catch (Exception e) {
                // If even the error response cannot be written, the failure reaches the container
                // as a ServletException.
                throw new ServletException(e);
            }
        }
    }

    /**
     * 绑定上下文对象。
     * 
     * @param msg
     * @param request
     * @param response
     */
    public void bindRqData(YGBizMessage msg, HttpServletRequest request, HttpServletResponse response) {
        msg.setHeadItem("_WEB_REQUEST", request);
        msg.setHeadItem("_WEB_RESPONSE", response);
        // request.getSession() creates a session when none exists, so every request that reaches
        // this point gets one.
        msg.setHeadItem("_WEB_SESSION", request.getSession());
        msg.setHeadItem("_WEB_APPLICATION", request.getSession().getServletContext());
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        _apiVersions = new MrAPIVersions();
        _apiVersions.setLogger(_log);

        try {
            // A failure creating the signing service aborts servlet initialisation.
            _sign = new MrSignService(_log);
        } catch (YGException e) {
            throw new ServletException(e.getMessage(), e);
        }

        // 注册全局变量
        ConcurrentHashMap map = (ConcurrentHashMap) YGBizContext.getRootContext().getProperty("__USER_IMAGE");
        if (map == null) {
            map = new ConcurrentHashMap();
            YGBizContext.getRootContext().setProperty("__USER_IMAGE", map);
        }

        // The superclass init runs last, after this class's version cache and signer are ready.
        super.init(config);
    }

    /**
     * API版本控制
     * 
     * @param root
     * @return
     * @throws MrIPSException
     */
    public MrAPIVersion apiVersionControl(YGEDB root, String channel) throws MrIPSException {

        String type = root.getChildValueBase("service");
        String mercId = root.getChildValueBase("merchantId");
        String version = root.getChildValueBase("version");
        String tmp = root.getChildValueBase("channelId");
        if (StringUtils.isNotBlank(tmp)) {
            // A non-blank channelId sent in the request overrides the channel derived from the
            // URL.
            channel = tmp;
        }
        _log.debug("channel:[" + channel + "]");
        if (StringUtils.isBlank(type) || StringUtils.isBlank(mercId) || StringUtils.isBlank(version)) {
            // All three fields are required; e.g. a request without version fails with IPS00002.
            throw new MrIPSException("IPS00002", "biz_type|MerchantId|Version");
        }

        MrAPIVersionWraper versionWraper;
        try {

            // Any exception from the lookup or the debug line, including a wrapper with no
            // version, is reported as IPS00003 with the service, merchant and version.
            versionWraper = _apiVersions.getFromCache(version, mercId, type, channel);
            _log.debug("version FromCache :[" + versionWraper.getVersion() + "]");
        } catch (Exception e) {
            throw new MrIPSException("IPS00003", type, mercId, version);
        }

        // Only disabled and not-yet-enabled versions are rejected; every other status falls
        // through and is accepted.
        switch (versionWraper.getStatus()) {
            case MrAPIVersionWraper.DISABLE_VERSION:
                throw new MrIPSException("IPS00004", versionWraper.getVersion().getVerNo());
            case MrAPIVersionWraper.UNENABLE_VERSION:
                throw new MrIPSException("IPS00005", versionWraper.getVersion().getVerNo());
        }

        _log.debug("[" + version + "][" + versionWraper.getLastVersion() + "]");
        // String.compareTo compares character by character, e.g. "1.0" against "1.1" is negative.
        // An older version is only logged and the request still proceeds with it.
        if (version.compareTo(versionWraper.getLastVersion()) < 0) {
            _log.debug("merchantId:[" + mercId + "]," + "type[" + type + "],"
                    + "lastest version:[" + versionWraper.getLastVersion() + "]");
        }

        return versionWraper.getVersion();
    }

    public MrErrorMessage setInitErrorMessage(MrErrorMessage errorMessage, YGEDB root) {
        errorMessage.setService(root.getChildValueBase("service"));
        errorMessage.setMerchantId(root.getChildValueBase("merchantId"));
        errorMessage.setVersion(root.getChildValueBase("version"));
        errorMessage.setOrderId(root.getChildValueBase("orderId"));
        errorMessage.setRspCode("IPS00001");
        errorMessage.setRspMessage(sm.getString("IPS00001"));
        return errorMessage;
    }

    /**
     * 根据一个javabean构造一个YGEDB对象
     * 
     * @param object
     * @return
     */
    public YGEDB createETF(Object object) throws IllegalAccessException, InvocationTargetException,
            NoSuchMethodException {
        YGEDB etf = YGEDBFactory.createETF();

        // PropertyUtils.describe returns every readable property, including "class". Only String
        // values are copied, so class, numeric and null properties never reach the ETF.
        Map map = PropertyUtils.describe(object);
        for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
            String name = (String) iter.next();
            Object value = map.get(name);

            if (value instanceof String) {
                etf.setChildValueBase(name, value.toString());
            }
        }
        return etf;
    }

    /**
     * 响应处理
     * 
     * @param version
     * @param msg
     * @param request
     * @param response
     */
    public void doResponse(MrAPIVersion version, YGBizMessage msg, HttpServletRequest request,
            HttpServletResponse response) throws MrIPSException, IOException, ServletException {
        YGEDB root = msg.getEDBBody();
        _log.info("===============root_1][" + root + "]");
        // The signature is computed over the body as returned by the service, before serverSign,
        // signType and charset are added below.
        String returnSign = _sign.sign(version, root, getCharset());

        // ReqSignTyp is tried first, then signTyp. If both are blank, the IPS00002 thrown here is
        // turned into an error response by execute.
        String signType = root.getChildValueBase("ReqSignTyp");
        if (StringUtils.isBlank(signType)) {

            signType = root.getChildValue("signTyp");
            if (StringUtils.isBlank(signType))
                throw new MrIPSException("IPS00002", "ReqSignTyp");
        }

        // RSA and any unrecognised type are handled the same way. The charset code is an exact
        // match on the thread's charset: "UTF-8" gives "02", "GB2312" gives "01", and anything
        // else, including "utf-8" or null, gives "00".
        if ("RSA".equalsIgnoreCase(signType)) {
            if (_log.isDebugEnabled()) {
                _log.debug("serverSign:[" + returnSign + "]");
            }
            root.setChildValueBase("serverSign", returnSign);
            root.setChildValueBase("signType", "RSA");
            if ("UTF-8".equals(getCharset())) {
                root.setChildValueBase("charset", "02");
            } else if ("GB2312".equals(getCharset())) {
                root.setChildValueBase("charset", "01");
            } else {
                root.setChildValueBase("charset", "00");
            }
            root.removeChildNode("pub_cert");

        } else if ("MD5".equalsIgnoreCase(signType)) {
            // MD5 replies drop both certificate nodes and add only serverSign, with no signType or
            // charset fields.
            root.removeChildNode("serverCert");
            root.removeChildNode("pub_cert");
            root.setChildValueBase("serverSign", returnSign);
        } else {
            if (_log.isDebugEnabled()) {
                _log.debug("serverSign:[" + returnSign + "]");
            }
            root.setChildValueBase("serverSign", returnSign);
            root.setChildValueBase("signType", "RSA");
            if ("UTF-8".equals(getCharset())) {
                root.setChildValueBase("charset", "02");
            } else if ("GB2312".equals(getCharset())) {
                root.setChildValueBase("charset", "01");
            } else {
                root.setChildValueBase("charset", "00");
            }
            root.removeChildNode("pub_cert");
        }

        if (_log.isInfoEnabled()) {
            _log.info(" MsgId:[" + msg.getRequestId() + "] RSP ETF: [" + root + "]");
        }

        // The response encoding uses the same per-thread charset as the signature.
        response.setCharacterEncoding(getCharset());

        // DirectPayNoPsw 以 & 拼接全部返回字段
        String tx_type = root.getChildValueBase("service");
        _log.info("tx_type : [" + tx_type + "]");
        // For DirectPayNoPsw every child is joined as name=value in child order, merchantId is
        // skipped and null values become "". E.g. children service, merchantId=M1 and orderId=O1
        // give "service=DirectPayNoPsw&orderId=O1".
        if ("DirectPayNoPsw".equals(tx_type)) {
            String rsp_str = "";
            ArrayList list = (ArrayList) root.getChildNodes();
            for (int i = 0; i < list.size(); i++) {
                YGEDB tmp = (YGEDB) list.get(i);

                // 重复的要去掉。
                if ("merchantId".equals(tmp.getName())) {
                    continue;
                }
                String tmp_value = (tmp.getValue() == null) ? "" : tmp.getValue();

                rsp_str += "&" + tmp.getName() + "=" + tmp_value;
            }
            // 去掉切换符号
            rsp_str = rsp_str.substring(1);

            response.getWriter().print(rsp_str);
            _log.info("返回form数据：[" + rsp_str + "]");
        } else {
            response.getWriter().print(YGEDBUtils.etf2form(root));
            _log.info("返回form数据：[" + YGEDBUtils.etf2form(root));
        }
    }

    /**
     * 重定向处理
     * 
     * @param version
     * @param msg
     * @param request
     * @param response
     */
    public void doRedirectResponse(MrAPIVersion version, YGBizMessage msg, HttpServletRequest request,
            HttpServletResponse response) throws MrIPSException, IOException, ServletException {
        YGEDB root = msg.getEDBBody();
        if (_log.isInfoEnabled()) {
            _log.info(" MsgId:[" + msg.getRequestId() + "] RSP ETF: [" + root + "]");
        }

        // The body is exposed as the "ETF" request attribute so a forwarded page can read it and
        // the JSON fallback can serialise it.
        request.setAttribute("ETF", new YGETF2HashMapList(root).map());

        // Priority: a SEND_OUTPUT head item forwards, otherwise SEND_REDIRECT redirects, otherwise
        // the ETF is written as JSON.
        String output = msg.getHeadItem("SEND_OUTPUT");
        _log.info("output : [" + output + "]");
        if (StringUtils.isNotBlank(output)) {
            if (_log.isInfoEnabled()) {
                _log.info(" MsgId:[" + msg.getRequestId() + "] RSP: forward PAGE:  [" + output + "]");
            }
            request.getRequestDispatcher(output).forward(request, response);
        } else {
            output = msg.getHeadItem("SEND_REDIRECT");
            if (StringUtils.isNotBlank(output)) {
                if (_log.isInfoEnabled()) {
                    _log.info(" MsgId:[" + msg.getRequestId() + "] RSP: sendRedirect PAGE: :  [" + output + "]");
                }
                response.sendRedirect(output);
            } else {

                // _encoding is inherited, and GBK is used when it is blank.
                if (StringUtils.isNotBlank(_encoding)) {
                    response.setCharacterEncoding(_encoding);
                    response.setContentType("text/html;charset=" + _encoding);
                } else {
                    response.setCharacterEncoding("GBK");
                    response.setContentType("text/html;charset=GBK");
                }

                // A response already committed, e.g. by the service itself, gets nothing more
                // written.
                if (response.isCommitted()) {
                    return;
                }
                if (request.getAttribute("ETF") != null) {
                    // The JSON is built from the map stored in the "ETF" attribute above.
                    JSONObject jsonObject = JSONObject.fromObject(request.getAttribute("ETF"));

                    PrintWriter pw = response.getWriter();
                    String jsoncallback = jsonObject.toString();
                    if (StringUtils.isNotBlank(jsoncallback)) {
                        if (_logInfo.isInfoEnabled()) {
                            _logInfo.info("MsgId:[" + msg.getRequestId() + "];jsoncallback:[" + jsoncallback + "]");
                        }
                        pw.print(jsoncallback);
                    } else {
                        pw.print(jsonObject);
                    }
                    if (pw != null) {
                        // Closing the writer ends the response body.
                        pw.close();
                    }
                }
            }
        }
    }

    /**
     * 错误响应处理
     * 
     * @param errorMessage
     * @param request
     * @param response
     * @throws Exception
     */
    public void doErrorResponse(MrErrorMessage errorMessage, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The error bean's non-null String properties become the ETF fields, and the reply is sent
        // form-encoded in the thread's charset.
        YGEDB root = createETF(errorMessage);

        if (_log.isInfoEnabled()) {
            _log.info("RSP ERROR ETF: [" + root + "]");
        }

        response.setCharacterEncoding(getCharset());
        PrintWriter out = response.getWriter();
        out.print(YGEDBUtils.etf2form(root));
    }

    /**
     * 通过路径 得到渠道标记
     * 
     * @param url
     *            路径
     * @return 返回渠道标示；无法识别时为 0
     */
    public static String getChannel(String url) {
        // Examples: "/x/cashier" gives "8", "/x/pay3" gives "3", "/x/payX" gives "0". A trailing
        // "/" leaves an empty segment and "0", and a URL with no "/" also gives "0".
        int idx = url.lastIndexOf('/');
        String channel = "0";
        if (idx != -1) {
            String tmp = url.substring(idx + 1);
            if ("payTransaction".equals(tmp)) {
                channel = "9";
            } else if ("cashier".equals(tmp)) {
                channel = "8";
            } else if ("mobileCashier".equals(tmp)) {
                channel = "7";
            } else if ("fundPay".equals(tmp)) {
                channel = "6";
            } else if (tmp.length() > 0) {
                // Only the last character of an unrecognised segment is used, so "/x/pay12" yields
                // "2".
                char c = tmp.charAt(tmp.length() - 1);
                channel = String.valueOf(c);
                if (!NumberUtils.isNumber(channel)) {
                    channel = "0";
                }
            }
            return channel;
        }
        return channel;
    }

    /**
     * 构造服务报文体
     * 
     * @param serverName 服务器名称
     * @param service
     *            服务描述
     * @return 服务报文体
     */
    private YGBizMessage buildMessage(String serverName, String service) {
        // _msgType is inherited, and serverName becomes both the message target and its SDT head
        // item.
        YGBizMessage msg = new YGBizMessage(serverName, _msgType);
        msg.setHeadItem("ECT", "text/etf");

        msg.setHeadItem("SDT", serverName);// 服务器目的名称
        msg.setHeadItem("STC", service);// 服务码
        msg.setHeadItem("SCH", "rq");// 请求方向
        msg.setHeadItem("STM", new Long(System.currentTimeMillis())); // 发起时间戳

        return msg;
    }

    /**
     * 获取请求端真实IP
     * 
     * @param request
     * @return
     */
    public String getRemoteIP(HttpServletRequest request) {
        // Headers are tried in order: x-forwarded-for, Proxy-Client-IP, WL-Proxy-Client-IP, then
        // the socket address. A header that is empty or "unknown" in any case is skipped, and
        // x-forwarded-for is returned whole even if it lists several addresses.
        String clientIp = request.getHeader("x-forwarded-for"); // 不为空,并且不是unknown时直接使用
        if (clientIp == null || clientIp.length() == 0 || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getHeader("Proxy-Client-IP");
        }
        if (clientIp == null || clientIp.length() == 0 || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getHeader("WL-Proxy-Client-IP");// weblogic插件设置
        }
        if (clientIp == null || clientIp.length() == 0 || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getRemoteAddr();// 不是代理转发时，可以直接获得客户端IP
        }
        return clientIp;
    }

    public String getCharset() {
        // Returns null on a thread where setCharset has not been called, which doResponse maps to
        // charset code "00".
        return charset.get();
    }

    public void setCharset(String charset) {
        // The value belongs to the current thread only and stays on a pooled thread until it is
        // set again.
        this.charset.set(charset);
    }

    public static void main(String[] args) throws UnsupportedEncodingException {
    }
}
