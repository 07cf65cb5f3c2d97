/*
 * Covers the JSON helpers and query-string parsing: JSON text to a map, a single value, a body
 * tree and back to text, and name=value text split on & or on a regex given by the caller.
 */
package com.aldalin.ecp.app.cashier.util;

import static org.junit.Assert.assertEquals;

import com.yuangou.ecp.bp.core.common.message.YGEDB;
import com.yuangou.ecp.bp.core.common.message.YGEDBFactory;
import com.yuangou.ecp.bp.core.common.message.YGEDBUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class MrJSONUtilsTest {
	private static final String JSON = "{\"merchantId\":\"888000000000001\",\"requestId\":\"R1\"}";

	@Test
	public void jsonTextBecomesMapTreeAndBack() {
		assertEquals("R1", MrJSONUtils.json2Map(JSON).get("requestId"));
		assertEquals("888000000000001", MrJSONUtils.getValueFromJson(JSON, "merchantId"));
		// A missing key reads as empty text, not null.
		assertEquals("", MrJSONUtils.getValueFromJson(JSON, "orderId"));

		YGEDB root = MrJSONUtils.json2ETF(JSON, YGEDBFactory.createETF());
		assertEquals("merchantId=888000000000001&requestId=R1", YGEDBUtils.etf2form(root));

		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("merchantId", "888000000000001");
		map.put("requestId", "R1");
		// map2Json writes compact JSON in the LinkedHashMap's insertion order, so the result can
		// equal the constant exactly.
		assertEquals(JSON, MrJSONUtils.map2Json(map));
	}

	@Test
	public void numbersAndBooleansAreReadAsTheirTextAndBadJsonAsNothing() {
		String json = "{\"amount\":100,\"paid\":true}";
		assertEquals("100", MrJSONUtils.getValueFromJson(json, "amount"));
		assertEquals("amount=100&paid=true", YGEDBUtils.etf2form(MrJSONUtils.json2ETF(json, YGEDBFactory.createETF())));
		// Unparsable text gives empty text and leaves the root without children instead of
		// throwing.
		assertEquals("", MrJSONUtils.getValueFromJson("not json", "amount"));
		assertEquals("", YGEDBUtils.etf2form(MrJSONUtils.json2ETF("not json", YGEDBFactory.createETF())));
	}

	@Test
	public void queryStringBecomesMapWithEitherSeparator() {
		// A name with no = and a name with an empty value both map to empty text.
		Map map = MrStringUtils.queryStr2Map("a=1&b=&c");
		assertEquals("1", map.get("a"));
		assertEquals("", map.get("b"));
		assertEquals("", map.get("c"));
		// Only the first = splits a pair, so the trailing == padding stays in the value.
		assertEquals("c2ln==", MrStringUtils.queryStr2Map("sign=c2ln==").get("sign"));
		// queryStr2SortMap keeps the order in which the pairs appear, b before a, not alphabetical
		// order.
		assertEquals("[b, a]", MrStringUtils.queryStr2SortMap("b=2&a=1").keySet().toString());
		// The separator argument is a regex, so | has to be escaped.
		assertEquals("2", MrStringUtils.queryStr2Map("a=1|b=2", "\\|").get("b"));
		assertEquals("[b, a]", MrStringUtils.queryStr2SortMap("b=2|a=1", "\\|").keySet().toString());
	}
}
