/*
 * Starts the web application once for the class on a free port and posts signed forms to
 * /ips/<path> over HTTP. The answers are checked as form text, JSON, forwarded pages or redirects.
 * Requests are signed with the merchant key store through signRsa, which signs the sorted text of
 * the listed fields, and server signatures in answers are checked over the response fields. Some
 * tests swap the back end behind the servlet for a stub by reflection, and it is reset to a plain
 * HiServiceBean after each test. Server, servlet, base URL, client and certificate service are
 * static and shared by all tests.
 */
package com.brinofen.cashier.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinofen.cashier.HiCertSignService;
import com.brinofen.cashier.util.HiJSONUtils;
import com.brinofen.message.HiMessage;
import com.brinofen.web.service.HiAbstractChannelService;
import com.brinofen.web.service.HiServiceBean;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.time.DateFormatUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The gateway as web.xml deploys it, in an embedded Jetty, asked as a merchant asks it. */
public class HiIPSDispatcherServletTest {
	private static final String RSA_MERCHANT = "888000000000001";
	/**
	 * Pipe-separated. signText only uses the names that are present, so notifyUrl, never sent
	 * here, drops out.
	 */
	private static final String REQUEST_SIGN_FIELDS = "service|merchantId|version|requestId|orderId|amount|notifyUrl";
	private static final String RESPONSE_SIGN_FIELDS = "requestId|orderId|amount";
	private static final HiCertSignService CERTS = new HiCertSignService();
	/**
	 * Redirects are not followed, so a 302 and its Location header reach the test.
	 */
	private static final HttpClient CLIENT = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();
	private static Server _server;
	private static HiIPSDispatcherServlet _servlet;
	private static String _base;

	/** A page the back end may name; it shows the reply that the gateway hands on. */
	public static class PageServlet extends HttpServlet {
		@Override
		protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// Prints the request attribute ETF, so a forwarded request shows the body the gateway
			// put there.
			response.getWriter().print("page " + request.getAttribute("ETF"));
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		WebAppContext webapp = new WebAppContext(System.getProperty("HWORKDIR") + "/../src/main/webapp", "/");
		// Parent-first loading makes the webapp use the test classpath's classes, so the servlet
		// it creates can be cast to this test's HiIPSDispatcherServlet.
		webapp.setParentLoaderPriority(true);
		webapp.addServlet(PageServlet.class, "/page");
		// Port 0 asks for any free port, and the real one is read from the connector after start.
		_server = new Server(0);
		_server.setHandler(webapp);
		_server.start();
		_base = "http://localhost:" + ((ServerConnector) _server.getConnectors()[0]).getLocalPort();
		// The servlet named ips is unwrapped from its holder so backEnd can reach its
		// channelService.
		_servlet = (HiIPSDispatcherServlet) ((ServletHolder.Wrapper) webapp.getServletHandler().getServlet("ips").getServlet())
				.getWrapped();
		CERTS.loadConfigFile();
		CERTS.set_mercCertFile(System.getProperty("HWORKDIR") + "/app/cert/merchant.p12");
		CERTS.set_mercCertPass("merc123456");
	}

	@AfterClass
	public static void stop() throws Exception {
		_server.stop();
	}

	@After
	public void restoreBackEnd() throws Exception {
		// Resets to a plain back end so a stub from one test never answers the next.
		backEnd(new HiServiceBean());
	}

	private static void backEnd(HiServiceBean bean) throws Exception {
		// Replaces the private _serviceBean of the servlet's channel service by reflection.
		Field field = HiAbstractChannelService.class.getDeclaredField("_serviceBean");
		field.setAccessible(true);
		field.set(_servlet.channelService, bean);
	}

	private static Map<String, String> order(String service, String merchantId, String version) {
		// Insertion order fixes the order of the fields in the posted form.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("service", service);
		fields.put("merchantId", merchantId);
		fields.put("version", version);
		fields.put("requestId", "R1");
		fields.put("orderId", "O1");
		fields.put("amount", "100");
		return fields;
	}

	/** The sorted name=value&amp;... of the listed fields that are present. */
	private static String signText(Map<String, String> fields, String list) {
		StringJoiner text = new StringJoiner("&");
		for (Map.Entry<String, String> e : new TreeMap<String, String>(fields).entrySet()) {
			// Wrapping both the list and the key in pipes matches whole names only. For
			// order("PayOrder", "888000000000001", "1.0") the text is
			// amount=100&merchantId=888000000000001&orderId=O1&requestId=R1&service=PayOrder&version=1.0.
			if (("|" + list + "|").contains("|" + e.getKey() + "|")) {
				text.add(e.getKey() + "=" + e.getValue());
			}
		}
		return text.toString();
	}

	private static Map<String, String> signRsa(Map<String, String> fields) throws Exception {
		// Signed before merchantSign and merchantCert are added. Fields put afterwards, such as
		// charset or channelId, are outside the list and leave the signature valid.
		fields.put("merchantSign", CERTS.signFromMercCert(signText(fields, REQUEST_SIGN_FIELDS)));
		fields.put("merchantCert", CERTS.getMercCertNew());
		return fields;
	}

	private static HttpRequest request(String path, Map<String, String> fields) {
		StringJoiner form = new StringJoiner("&");
		for (Map.Entry<String, String> e : fields.entrySet()) {
			// Only the values are URL-encoded, as UTF-8, while the names go out as they are.
			form.add(e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
		return HttpRequest.newBuilder(URI.create(_base + "/ips/" + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
	}

	private static HttpResponse<byte[]> post(String path, Map<String, String> fields) throws Exception {
		return CLIENT.send(request(path, fields), HttpResponse.BodyHandlers.ofByteArray());
	}

	private static Map<String, String> answer(String path, Map<String, String> fields, String charset) throws Exception {
		Map<String, String> answer = new LinkedHashMap<String, String>();
		// Splits at & and each pair at its first =. Values are not URL-decoded, and a pair without
		// = would make substring throw.
		for (String pair : new String(post(path, fields).body(), Charset.forName(charset)).split("&")) {
			answer.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		return answer;
	}

	@Test
	public void rsaRequestIsAnsweredWithAServerSignedForm() throws Exception {
		Map<String, String> fields = signRsa(order("PayOrder", RSA_MERCHANT, "1.0"));
		// charset 02 is set after signing, and the answer is decoded as UTF-8.
		fields.put("charset", "02");
		Map<String, String> answer = answer("payTransaction", fields, "UTF-8");
		assertEquals("RSA", answer.get("signType"));
		assertEquals("02", answer.get("charset"));
		assertFalse(answer.containsKey("PUB_CERT"));
		assertFalse(answer.containsKey("orderId"));
		// The response fields taken from the request give amount=100&orderId=O1&requestId=R1,
		// which serverSign must verify against using serverCert.
		assertTrue(CERTS.verify(signText(fields, RESPONSE_SIGN_FIELDS), answer.get("serverSign"), answer.get("serverCert")));
	}

	@Test
	public void directPayNoPswAnswersEveryFieldButMerchantId() throws Exception {
		String body = new String(post("payTransaction", signRsa(order("DirectPayNoPsw", RSA_MERCHANT, "1.0"))).body(),
				StandardCharsets.US_ASCII);
		// The answer is expected to start with service and version and then merchantSign, with
		// merchantId absent.
		assertTrue(body, body.startsWith("service=DirectPayNoPsw&version=1.0&merchantSign="));
		assertFalse(body, body.contains("merchantId="));
		assertTrue(body, body.contains("&serverSign="));
	}

	@Test
	public void redirectFlagZeroAnswersTheReplyAsAJsonPage() throws Exception {
		HttpResponse<byte[]> response = post("payTransaction", signRsa(order("PayQuery", RSA_MERCHANT, "1.0")));
		// The body is parsed as JSON and must carry the request's service and orderId.
		Map<String, Object> json = HiJSONUtils.json2Map(new String(response.body(), StandardCharsets.UTF_8));
		assertEquals("PayQuery", json.get("service"));
		assertEquals("O1", json.get("orderId"));
	}

	@Test
	public void backEndPagesAreForwardedToOrRedirectedTo() throws Exception {
		backEnd(new HiServiceBean() {
			@Override
			public <M extends HiMessage> M invoke(M message) {
				// The stub names a page through SEND_OUTPUT, and the answer is expected to be that
				// page's output showing the request body.
				message.setHeadItem("SEND_OUTPUT", "/page");
				return message;
			}
		});
		String page = new String(post("payTransaction", signRsa(order("PayQuery", RSA_MERCHANT, "1.0"))).body(),
				StandardCharsets.UTF_8);
		assertTrue(page, page.startsWith("page {service=PayQuery, merchantId=" + RSA_MERCHANT));

		backEnd(new HiServiceBean() {
			@Override
			public <M extends HiMessage> M invoke(M message) {
				// With SEND_REDIRECT the gateway is expected to answer 302 with that Location.
				message.setHeadItem("SEND_REDIRECT", "http://localhost/done");
				return message;
			}
		});
		HttpResponse<byte[]> response = post("payTransaction", signRsa(order("PayQuery", RSA_MERCHANT, "1.0")));
		assertEquals(302, response.statusCode());
		assertEquals("http://localhost/done", response.headers().firstValue("Location").get());
	}

	@Test
	public void refusedRequestsAreAnsweredWithAnErrorForm() throws Exception {
		Map<String, String> noService = signRsa(order("PayOrder", RSA_MERCHANT, "1.0"));
		// Without service, or without merchantCert, the answer is IPS00002. Version 9.9 gives
		// IPS00003, 0.9 gives IPS00004, 2.0 gives IPS00005, and the unknown merchant 123456789
		// gives IPS00006.
		noService.remove("service");
		assertEquals("IPS00002", answer("payTransaction", noService, "GBK").get("rspCode"));
		Map<String, String> noCert = signRsa(order("PayOrder", RSA_MERCHANT, "1.0"));
		noCert.remove("merchantCert");
		assertEquals("IPS00002", answer("payTransaction", noCert, "GBK").get("rspCode"));
		assertEquals("IPS00003", answer("payTransaction", signRsa(order("PayOrder", RSA_MERCHANT, "9.9")), "GBK").get("rspCode"));
		assertEquals("IPS00004", answer("payTransaction", signRsa(order("PayOrder", RSA_MERCHANT, "0.9")), "GBK").get("rspCode"));
		assertEquals("IPS00005", answer("payTransaction", signRsa(order("PayOrder", RSA_MERCHANT, "2.0")), "GBK").get("rspCode"));
		assertEquals("IPS00006", answer("payTransaction", signRsa(order("PayOrder", "123456789", "1.0")), "GBK").get("rspCode"));

		Map<String, String> tampered = signRsa(order("PayOrder", RSA_MERCHANT, "1.0"));
		// Changing amount after signing breaks the signature, so the answer carries IPS00008, the
		// expected message text and the echoed requestId.
		tampered.put("amount", "101");
		Map<String, String> answer = answer("payTransaction", tampered, "GBK");
		assertEquals("IPS00008", answer.get("rspCode"));
		assertEquals("签名错误", answer.get("rspMessage"));
		assertEquals("R1", answer.get("requestId"));
		// The event log name uses the date in yyMMdd form at the moment of the check. Its last
		// line must end with the listed event fields and the code.
		List<String> events = Files.readAllLines(Paths.get(System.getProperty("HWORKDIR"), "log",
				"evt_" + DateFormatUtils.format(new Date(), "yyMMdd") + ".log"));
		assertTrue(events.get(events.size() - 1).endsWith("|WWW|IPS|MCG|IPS|CASHIER|PAY001|E|1|IPS00008"));
	}

	@Test
	public void concurrentRequestsKeepTheirOwnCharset() throws Exception {
		// inBackEnd tells the test that the R2 request is inside the back end, and release lets it
		// finish. Only R2 is held.
		CountDownLatch inBackEnd = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		backEnd(new HiServiceBean() {
			@Override
			public <M extends HiMessage> M invoke(M message) {
				if ("R2".equals(message.getETFBody().getChildValueBase("requestId"))) {
					inBackEnd.countDown();
					try {
						// The wait is bounded so a failing test cannot hang, and an interrupt is
						// passed on by setting the flag again.
						release.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				return message;
			}
		});
		Map<String, String> utf8 = order("PayOrder", RSA_MERCHANT, "1.0");
		utf8.put("requestId", "R2");
		utf8.put("charset", "02");
		CompletableFuture<HttpResponse<byte[]>> first = CLIENT.sendAsync(request("payTransaction", signRsa(utf8)),
				HttpResponse.BodyHandlers.ofByteArray());
		// The second request, sent without charset, goes out only once R2 is held. It must get 00
		// while R2 is still in flight.
		assertTrue(inBackEnd.await(10, TimeUnit.SECONDS));
		assertEquals("00", answer("payTransaction", signRsa(order("PayOrder", RSA_MERCHANT, "1.0")), "GBK").get("charset"));
		release.countDown();
		String body = new String(first.get().body(), StandardCharsets.UTF_8);
		// charset=02 sits between other fields, hence the & on both sides.
		assertTrue(body.contains("&charset=02&"));
	}

	@Test
	public void charsetCodeSetsTheAnswersCharsetAndGbkIsTheDefault() throws Exception {
		// Each pair is the input code and the expected answer code. An empty or absent charset
		// yields 00.
		String[][] cases = { { "00", "00" }, { "01", "01" }, { "02", "02" }, { "", "00" }, { null, "00" } };
		for (String[] c : cases) {
			Map<String, String> fields = signRsa(order("PayOrder", RSA_MERCHANT, "1.0"));
			if (c[0] != null) {
				fields.put("charset", c[0]);
			}
			Map<String, String> answer = answer("payTransaction", fields, "GBK");
			// The input serves as the assertion message, and for the absent case it shows as null.
			assertEquals(c[0], c[1], answer.get("charset"));
			assertTrue(c[0], answer.containsKey("serverSign"));
		}
	}

	@Test
	public void channelComesFromThePathUnlessAChannelIdIsSent() throws Exception {
		Map<String, String> fields = signRsa(order("PayOrder", RSA_MERCHANT, "1.0"));
		// Posting to fundPay gives IPS00003 while gateway9 is answered, and adding channelId 9
		// makes fundPay answer too. channelId is outside the sign list, so the same signature
		// stays valid.
		assertEquals("IPS00003", answer("fundPay", fields, "GBK").get("rspCode"));
		assertTrue(answer("gateway9", fields, "GBK").containsKey("serverSign"));
		fields.put("channelId", "9");
		assertTrue(answer("fundPay", fields, "GBK").containsKey("serverSign"));
	}
}
