/*
 * Maps a transaction code to the ordered field names that take part in signing, each list stored
 * as one pipe-separated string. When the object is built with a data-cache config, get reads the
 * MERC_SIGN_INFO cache on every call. Otherwise get reads an in-memory map, which one of the load
 * methods must fill first from table t_ips_miver.
 */
package com.aldalin.ecp.app.cashier;

import com.yuangou.ecp.bp.core.common.exception.YGException;
import com.yuangou.ecp.bp.core.common.yglog4j.Logger;
import com.yuangou.ecp.bp.core.common.yglog4j.YGLogger;
import com.yuangou.ecp.bp.data.cache.YGDataCacheConfig;
import com.yuangou.ecp.bp.database.YGDatabaseUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MrMercSignInfo {
	public final static String CACHE_ID = "HiMercInfos";
	/**
	 * Filled only by loadMercInterfaceInfo; a second load overwrites entries with the same code
	 * but never removes codes that are no longer in the table.
	 */
	private HashMap<String,String[]> _mercSignInfo = new HashMap<String, String[]>();
	private Logger _log ;
	private YGDataCacheConfig _dataCacheConfig;
	public MrMercSignInfo(YGDataCacheConfig dataCacheConfig){
		_dataCacheConfig = dataCacheConfig;
		_log = YGLogger.getLogger("IPOS.trc");
	}
	
	public void setLogger(Logger log) {_log = log;}
	public MrMercSignInfo() {
		_log = YGLogger.getLogger("IPOS.trc");
	}
	public MrMercSignInfo(Logger log) {
		_log = log;
	}
	
	public String[] get(String txnCod) {
		if(null != _dataCacheConfig)
			return getFromCache(txnCod);
		return _mercSignInfo.get(txnCod);
	}
	
	/**
	 * A missing cache value returns null, which the log treats as no signing needed; a value such
	 * as "A|B" splits into {"A","B"}.
	 */
	public String[] getFromCache(String txnCod) {
		String sgnPar = YGDataCacheConfig.getInstance().getDataCache("MERC_SIGN_INFO").getValue(txnCod);
		if(null == sgnPar) {
			_log.info("sign fields is empty; not need sign");
			return null;
		}
		_log.info("sign fields:["+sgnPar+"]");
		String sgnFields[] = sgnPar.split("\\|");
		return sgnFields;
	}

	public void load(YGDatabaseUtil dbUtil) throws YGException {
		loadMercInterfaceInfo(dbUtil);
	}
	
	public void load() throws YGException {
		// This overload opens its own connection and closes it in finally, even when loading
		// throws; the other overload leaves closing to the caller.
		YGDatabaseUtil dbUtil = new YGDatabaseUtil();
		try {
			loadMercInterfaceInfo(dbUtil);
		} finally {
			dbUtil.close();
		}
	}
	/**
	 * 加载接口签名内容
	 * @param dbUtil
	 * @throws YGException
	 */
	public void loadMercInterfaceInfo(YGDatabaseUtil dbUtil) throws YGException {
		// An empty table fails the whole load; rows stored before a later blank row throws stay in
		// the map.
		List list = dbUtil.execQuery("select * from t_ips_miver");
		if(list.size()==0)
			throw new YGException("IPSTMIVER is empty");
		
		for(int i=0;i<list.size();i++){
			HashMap rec = (HashMap)list.get(i);
			String txnCod = (String)rec.get("fun_cd");
			String sgnPar = (String)rec.get("sgn_par");
			if(StringUtils.isBlank(txnCod)||StringUtils.isBlank(sgnPar))
				throw new YGException("IPSTMIVER have invalid data");
			
			// split drops trailing empty strings, so a value of "|" gives an empty array and is
			// rejected below, while "A||B" keeps an empty middle field.
			String sgnFields[] = sgnPar.split("\\|");
			if(sgnFields.length==0)
				throw new YGException("IPSTMIVER have invalid data");
			
			_mercSignInfo.put(txnCod, sgnFields);
		}
		if(_log.isDebugEnabled()){
			_log.debug(_mercSignInfo);
		}

	}
	
	
	/**
	 * Prints "0:BILL_AMT", showing that a value with no pipe splits into a single field.
	 */
	public static void main(String[] args) {
		String sgnPar = "BILL_AMT";
		String[] sgnFields = sgnPar.split("\\|");
		for(int i=0; i<sgnFields.length; i++) {
			System.out.println(i + ":" + sgnFields[i]);
		}
	}
}
