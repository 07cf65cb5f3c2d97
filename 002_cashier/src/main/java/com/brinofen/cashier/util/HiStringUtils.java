package com.brinofen.cashier.util;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class HiStringUtils {
	
	public static HashMap queryStr2Map(String queryStr) {
		return queryStr2Map(queryStr, new HashMap(), "&");
	}

	public static LinkedHashMap queryStr2SortMap(String queryStr) {
		return (LinkedHashMap) queryStr2Map(queryStr,new LinkedHashMap(), "&");
	}

	public static HashMap queryStr2Map(String queryStr, String splitStr) {
		return queryStr2Map(queryStr, new HashMap(), splitStr);
	}
	public static LinkedHashMap queryStr2SortMap(String queryStr, String splitStr) {
		return (LinkedHashMap) queryStr2Map(queryStr, new LinkedHashMap(), splitStr);
	}


	public static HashMap queryStr2Map(String queryStr, HashMap valuePairs, String splitStr) {
		if (queryStr == null) {
			return valuePairs;
		}

		String[] tmps1 = queryStr.split(splitStr);

		for (int i = 0; i < tmps1.length; i++) {

			String[] tmps2 = tmps1[i].split("=", 2);

			if (tmps2.length == 2) {

				valuePairs.put(tmps2[0], tmps2[1]);

			} else {

				valuePairs.put(tmps2[0], "");
			}
		}

		return valuePairs;
		
	}

}
