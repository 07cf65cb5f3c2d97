/*
 * Converts between JSON text and the cashier's data objects. It copies fields from parsed
 * YGJSONObject records onto API version and merchant entities, and turns JSON strings into maps,
 * into YGEDB nodes, or back from maps. json2Map is the single parsing point. getValueFromJson and
 * json2ETF both build on it and inherit its null-on-failure result. Every method is static, keeps
 * no state and builds its own Gson instance per call.
 */
package com.aldalin.ecp.app.cashier.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.aldalin.ecp.app.cashier.MrAPIVersion;
import com.aldalin.ecp.app.cashier.MrMercInfo;
import com.yuangou.ecp.bp.core.common.message.YGEDB;
import com.yuangou.ecp.bp.core.json.YGJSONObject;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * 对json字符串的一些处理 将json字符串转换为map .etf 等
 * 
 */
public class MrJSONUtils {

    /**
     * Json对象转换为API版本实体
     * 
     * @param jver
     * @return 返回的是API版本实体
     */
    public static MrAPIVersion JSON2Version(YGJSONObject jver) {
        // Each setter takes the string stored under one fixed snake_case key, e.g. ver_no into
        // verNo and mer_no into the merchant id; nothing is validated or defaulted here.
        MrAPIVersion ver = new MrAPIVersion();// 该类为 版本类
        ver.setId(jver.getString("id"));
        ver.setVerNo(jver.getString("ver_no"));
        ver.setType(jver.getString("type"));
        ver.setMercId(jver.getString("mer_no"));
        ver.setValDT(jver.getString("val_dt"));
        ver.setSts(jver.getString("sts"));
        ver.setSvrCd(jver.getString("svr_cd"));
        ver.setTxnCd(jver.getString("txn_cd"));
        ver.setChannel(jver.getString("channel"));

        // The request and response signing field lists are kept as the raw strings found under
        // rqsgn_flds and rpsgn_flds.
        ver.setRqSgnFlds(jver.getString("rqsgn_flds"));
        ver.setRpSgnFlds(jver.getString("rpsgn_flds"));

        // MrAbstractIPSService.execute reads this flag to choose the reply path: "0" redirects,
        // "1" writes a direct response, and any other value also redirects.
        ver.setRedirectFlag(jver.getString("redirect_flag"));

        return ver;
    }

    /**
     * Json对象转换为商户实体
     * 
     * @param jmerc
     * @return 返回的是商户实体
     */
    public static MrMercInfo JSON2Merc(YGJSONObject jmerc) {
        MrMercInfo merc = new MrMercInfo();
        // mer_no is the same key JSON2Version uses for its merchant id, so a version and a
        // merchant built from related records can be matched by it.
        merc.setId(jmerc.getString("mer_no"));
        merc.setName(jmerc.getString("mer_cnm"));
        merc.setDescNam(jmerc.getString("mer_dnm"));

        merc.setEncKey(jmerc.getString("enc_key"));
        merc.setSgnKey(jmerc.getString("sgn_key"));

        merc.setSigTyp(jmerc.getString("sig_typ"));

        return merc;
    }

    /**
     * 根据name ,json对象中标签的name 获取 value
     * 
     * @param name
     * @return
     */
    public static String getValueFromJson(String jsonStr, String name) {
        Map<String, Object> resMap = json2Map(jsonStr);
        // Returns "" when parsing failed, the key is absent or its value is JSON null. Because
        // json2Map keeps numbers lazily parsed, {"amt":10} yields "10" rather than the "10.0" a
        // Double would print.
        return resMap == null || resMap.get(name) == null ? "" : String.valueOf(resMap.get(name));
    }

    /**
     * json字符串转换为 Map<String,Object>对象
     * 
     * @param jsonString
     *            json字符串
     * @return Map<String,Object>对象;null 转换失败
     */
    public static Map<String, Object> json2Map(String jsonString) {
        Map<String, Object> map = null;
        // LAZILY_PARSED_NUMBER keeps each number's original text instead of converting it to
        // Double, so large ids and amounts are not rounded or reformatted.
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();

        try {
            // Any parse exception is printed and swallowed, leaving map null, so every caller must
            // check for null.
            map = gson.fromJson(jsonString, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 将json字符串转换为 etf 转换需要两个参数 json字符串
     * 
     * @param jsonStr
     * @param inRoot
     * @return
     */
    public static YGEDB json2ETF(String jsonStr, YGEDB inRoot) {

        Map<String, Object> map = json2Map(jsonStr);
        if (map == null) {
            // On a parse failure the given root is returned untouched, so the caller cannot tell
            // failure from an empty object.
            return inRoot;
        }
        String key;
        String value;
        Iterator<String> keySet = map.keySet().iterator();
        while (keySet.hasNext()) {
            key = keySet.next();
            // Only top-level keys become children. A nested object or array is stored as its Map
            // or List toString text, and a JSON null is passed on as a null value.
            value = Objects.toString(map.get(key), null);
            inRoot.setChildValueBase(key, value);
        }
        return inRoot;
    }

    /**
     * <p>
     * 解析Map，将其转换为JSON字符串。<br>
     * 
     * @param map
     *            待解析的Map
     * @return JSON字符串
     */
    public static String map2Json(Map<String, Object> map) {
        GsonBuilder builder = new GsonBuilder();
        // 不转换没有 @Expose 注解的字段
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        return gson.toJson(map);
    }

}
