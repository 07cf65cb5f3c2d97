/*
 * Converts between JSON data and the cashier's objects. Two mappers copy fixed upper-case keys
 * from a HiJSONObject into version and merchant beans. The string-based helpers all parse through
 * json2Map, which reads a flat JSON object with Gson. getValueFromJson and json2ETF add null
 * handling on top of that map, and map2Json serializes a map back to JSON text.
 */
package com.brinofen.cashier.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.brinofen.cashier.HiAPIVersion;
import com.brinofen.cashier.HiMercInfo;
import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.message.HiETF;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Objects;

public class HiJSONUtils {

	/**
	 * Copies each field by its column-style key with no check on jver itself, so a null argument
	 * fails on the first getString call.
	 */
	public static HiAPIVersion JSON2Version(HiJSONObject jver) {
		HiAPIVersion ver = new HiAPIVersion();
		ver.setId(jver.getString("ID"));
		ver.setVerNo(jver.getString("VER_NO"));
		ver.setType(jver.getString("TYPE"));
		ver.setMercId(jver.getString("MER_NO"));
		ver.setValDT(jver.getString("VAL_DT"));
		ver.setSts(jver.getString("STS"));
		ver.setSvrCd(jver.getString("SVR_CD"));
		ver.setTxnCd(jver.getString("TXN_CD"));
		ver.setChannel(jver.getString("CHANNEL"));
		ver.setRqSgnFlds(jver.getString("RQSGN_FLDS"));
		ver.setRpSgnFlds(jver.getString("RPSGN_FLDS"));
		ver.setRedirectFlag(jver.getString("REDIRECT_FLAG"));
		return ver;
	}

	public static HiMercInfo JSON2Merc(HiJSONObject jmerc) {
		HiMercInfo merc = new HiMercInfo();
		merc.setId(jmerc.getString("MER_NO"));
		merc.setName(jmerc.getString("MER_CNM"));
		merc.setDescNam(jmerc.getString("MER_DNM"));
		merc.setEncKey(jmerc.getString("ENC_KEY"));
		merc.setSgnKey(jmerc.getString("SGN_KEY"));
		merc.setSigTyp(jmerc.getString("SIG_TYP"));
		return merc;
	}

	// jsonStr格式: {"merchantId":"...","requestId":"..."}
	public static String getValueFromJson(String jsonStr,String name) {
		Map<String, Object> resMap = json2Map(jsonStr);
		// Returns "" when the string does not parse, the key is absent or its value is JSON null;
		// numbers come back in their written form, so 100 gives "100" rather than "100.0".
		return resMap == null || resMap.get(name) == null ? "" : String.valueOf(resMap.get(name));
	}

	public static Map<String, Object> json2Map(String jsonString) {
		Map<String, Object> map = null;
		// LAZILY_PARSED_NUMBER keeps numbers as their original text instead of Gson's default
		// Double, which is what lets callers stringify them unchanged.
		Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();
		Type type = new TypeToken<Map<String, Object>>() {
		}.getType();
		try {
			map = gson.fromJson(jsonString, type); // 调用Gson中的fromJson方法将json串转换为实体map
		} catch (Exception e) {
			// On malformed input the stack trace is printed and the method returns null, so every
			// caller has to handle a null map.
			e.printStackTrace(); // 将此处理修改为你的异常处理
		}
		return map;
	}

	// jsonStr格式: {"merchantId":"...","requestId":"..."}
	public static HiETF json2ETF(String jsonStr, HiETF inRoot) {
		Map<String, Object> map = json2Map(jsonStr);
		// Unparseable input leaves inRoot exactly as it was passed in rather than failing.
		if (map == null) {
			return inRoot;
		}
		for (String key : map.keySet()) {
			// A nested object or array is stored as its Map or List toString text, and a JSON null
			// is stored as a null value.
			String value = Objects.toString(map.get(key), null);
			inRoot.setChildValueBase(key, value);
		}
		return inRoot;
	}
	
	public static String map2Json(Map<String, Object> map) {
		
		GsonBuilder builder = new GsonBuilder();  
        builder.excludeFieldsWithoutExposeAnnotation();  
        Gson gson = builder.create();  
		return gson.toJson(map);
	}
}
