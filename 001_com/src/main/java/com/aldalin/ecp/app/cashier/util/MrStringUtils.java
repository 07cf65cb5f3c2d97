/*
 * Splits delimited name=value strings, such as HTTP query strings, into maps. The four shorthand
 * overloads only pick the map type (HashMap, or LinkedHashMap to keep input order) and the
 * separator, which defaults to "&". All of them delegate to the three-argument queryStr2Map, which
 * fills and returns the very map it is given.
 */
package com.aldalin.ecp.app.cashier.util;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 字符串处理。
 * 
 */
public class MrStringUtils {

    /**
     * 将http get方式传递的参数转换为Map
     * 
     * @param queryStr
     * @return 参数Map
     */
    public static HashMap queryStr2Map(String queryStr) {
        return queryStr2Map(queryStr, new HashMap(), "&");
    }

    /**
     * 将http get方式传递的参数转换为有顺序的Map
     * 
     * @param queryStr
     * @return LinkedHashMap(有顺序的参数Map)
     */
    public static LinkedHashMap queryStr2SortMap(String queryStr) {
        // The cast holds because the LinkedHashMap passed in is the same object returned.
        return (LinkedHashMap) queryStr2Map(queryStr, new LinkedHashMap(), "&");
    }

    /**
     * 将传递的参数转换为Map
     * 
     * @param queryStr
     * @return 参数Map
     */
    public static HashMap queryStr2Map(String queryStr, String splitStr) {
        return queryStr2Map(queryStr, new HashMap(), splitStr);
    }

    /**
     * 将传递的参数转换为有顺序的Map
     * 
     * @param queryStr
     * @return 参数Map
     */
    public static LinkedHashMap queryStr2SortMap(String queryStr, String splitStr) {
        return (LinkedHashMap) queryStr2Map(queryStr, new LinkedHashMap(), splitStr);
    }

    /**
     * 将按分隔符拼接的参数串放入给定的Map
     * 
     * @param queryStr
     * @return 参数Map
     */
    public static HashMap queryStr2Map(String queryStr, HashMap valuePairs, String splitStr) {
        // A null query leaves the supplied map unchanged.
        if (queryStr == null) {
            return valuePairs;
        }

        // String.split treats splitStr as a regular expression, so separators such as "|" or "."
        // must be escaped by the caller.
        String[] pairs = queryStr.split(splitStr);

        for (int i = 0; i < pairs.length; i++) {
            // The limit of 2 splits only at the first "=": "a=b=c" gives key "a" and value "b=c",
            // and "flag" gives key "flag" with value "". An empty query "" yields one entry "" ->
            // "". A repeated key keeps its last value, and nothing is URL-decoded.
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
