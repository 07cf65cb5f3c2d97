/*
 * Checks the JSON conversions between text, map, ETF tree and form text, and the query-string
 * parsers with the default & separator or a given one.
 */
package com.brinofen.cashier.util;

import static org.junit.Assert.assertEquals;

import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiETFUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class HiJSONUtilsTest {
	private static final String JSON = "{\"merchantId\":\"888000000000001\",\"requestId\":\"R1\"}";

	@Test
	public void jsonTextBecomesMapTreeAndBack() {
		assertEquals("R1", HiJSONUtils.json2Map(JSON).get("requestId"));
		assertEquals("888000000000001", HiJSONUtils.getValueFromJson(JSON, "merchantId"));
		// A missing key yields an empty string, not null.
		assertEquals("", HiJSONUtils.getValueFromJson(JSON, "orderId"));

		HiETF root = HiJSONUtils.json2ETF(JSON, HiETFFactory.createETF());
		assertEquals("merchantId=888000000000001&requestId=R1", HiETFUtils.etf2form(root));

		// LinkedHashMap keeps insertion order, so the generated JSON can be compared as exact
		// text.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("merchantId", "888000000000001");
		map.put("requestId", "R1");
		assertEquals(JSON, HiJSONUtils.map2Json(map));
	}

	@Test
	public void queryStringBecomesMapWithEitherSeparator() {
		// A pair with nothing after = and a name with no = at all both map to an empty string.
		Map map = HiStringUtils.queryStr2Map("a=1&b=&c");
		assertEquals("1", map.get("a"));
		assertEquals("", map.get("b"));
		assertEquals("", map.get("c"));
		// Only the first = separates name from value, so the trailing == stay in the value.
		assertEquals("c2ln==", HiStringUtils.queryStr2Map("sign=c2ln==").get("sign"));
		// Despite the name, the keys are expected in the order they appear, b before a.
		assertEquals("[b, a]", HiStringUtils.queryStr2SortMap("b=2&a=1").keySet().toString());
		// The separator is a regular expression, so the pipe is escaped.
		assertEquals("2", HiStringUtils.queryStr2Map("a=1|b=2", "\\|").get("b"));
		assertEquals("[b, a]", HiStringUtils.queryStr2SortMap("b=2|a=1", "\\|").keySet().toString());
	}
}
