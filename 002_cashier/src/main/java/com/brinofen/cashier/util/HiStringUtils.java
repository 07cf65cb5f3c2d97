/*
 * Splits query-style strings into key/value maps. The convenience overloads only choose the map
 * type and the separator, which defaults to "&". A LinkedHashMap keeps the keys in input order,
 * and every overload delegates to the three-argument method.
 */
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


	/**
	 * splitStr is passed to String.split, so it is read as a regular expression. Each piece is
	 * split on its first '=' only, so "a=1&b=x=y&c" gives a→1, b→x=y and c→"". A repeated key
	 * keeps its last value, and an empty queryStr yields one entry with an empty key and an empty
	 * value.
	 */
	public static HashMap queryStr2Map(String queryStr, HashMap valuePairs, String splitStr) {
		if (queryStr == null) {
			return valuePairs;
		}

		String[] pairs = queryStr.split(splitStr);

		for (int i = 0; i < pairs.length; i++) {

			String[] pair = pairs[i].split("=", 2);

			if (pair.length == 2) {

				valuePairs.put(pair[0], pair[1]);

			} else {

				valuePairs.put(pair[0], "");
			}
		}

		return valuePairs;
		
	}

}
