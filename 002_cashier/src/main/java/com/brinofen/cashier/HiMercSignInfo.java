/*
 * Maps a transaction code to the ordered field names that make up its signature. `get` reads a
 * shared data cache when a cache config was passed to the constructor, and otherwise reads the
 * in-memory map that `load` fills. Loading queries table IPSTMIVER, splits each SGN_PAR value on
 * '|' and stores the pieces under FUN_CD, so on the map path `load` must run before `get` returns
 * anything. An empty table or a blank or unusable row aborts loading with HiException.
 */
package com.brinofen.cashier;

import com.brinofen.data.cache.HiDataCacheConfig;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HiMercSignInfo
{
	public static final String CACHE_ID="HiMercInfos";
	
	/**
	 * Transaction code to sign field names, filled only by `loadMercInterfaceInfo`; a later row
	 * with the same FUN_CD replaces an earlier one.
	 */
	private HashMap<String, String[]> _mercSignInfo = new HashMap<String, String[]>();
	private Logger _log;
	/**
	 * When non-null, `get` goes to the data cache instead of `_mercSignInfo`.
	 */
	private HiDataCacheConfig _dataCacheConfig;
	
	public HiMercSignInfo(HiDataCacheConfig _dataCacheConfig) {
		super();
		this._dataCacheConfig = _dataCacheConfig;
		_log = HiLog.getLogger("IPOS.trc");
	}

	public void setLogger(Logger log) {
		this._log = log;
	}
	
	public HiMercSignInfo() {
		_log = HiLog.getLogger("IPOS.trc");
	}

	public HiMercSignInfo(Logger log) {
		this._log = log;
	}

	/**
	 * Returns null when the code has no entry, which callers treat as "sign fields not found".
	 */
	public String[] get(String txnCod) {
		if(_dataCacheConfig != null){
			return getFromCache(txnCod);
		}else{
			return this._mercSignInfo.get(txnCod);
		}
	}
	
	/**
	 * Reads the MERC_SIGN_INFO cache of the global HiDataCacheConfig instance. A null value means
	 * the transaction needs no signing; otherwise "A|B" becomes {"A","B"}.
	 */
	public String[] getFromCache(String txnCod){
		String sgnPar = HiDataCacheConfig.getInstance().getDataCache(
				"MERC_SIGN_INFO").getValue(txnCod);
		if(sgnPar == null){
			this._log.info("sign fields is empty; not need sign");
			return null;
		}
		this._log.info("sign fields:[" + sgnPar + "]");
		String[] sgnFields = sgnPar.split("\\|");
		
		return sgnFields;
	}

	public void load(HiDataBaseUtil dbUtil) throws HiException {
		loadMercInterfaceInfo(dbUtil);
	}

	/**
	 * Opens its own connection and closes it in finally even if loading throws, whereas
	 * `load(HiDataBaseUtil)` leaves the caller's connection open.
	 */
	public void load() throws HiException {
		HiDataBaseUtil dbUtil = new HiDataBaseUtil();
		try{
			loadMercInterfaceInfo(dbUtil);
		}finally{
			
			dbUtil.close();
		}
	}

	public void loadMercInterfaceInfo(HiDataBaseUtil dbUtil)
			throws HiException {
			
		List list = dbUtil.execQuery("select * from IPSTMIVER");
		// An empty table is treated as misconfiguration, not as "nothing to sign".
		if (list.size() == 0) {
			throw new HiException("IPSTMIVER is empty");
		}
		for (int i = 0; i < list.size(); ++i) {
			HashMap rec = (HashMap) list.get(i);			
			String txnCod = (String) rec.get("FUN_CD");
			String sgnPar = (String) rec.get("SGN_PAR");							
			if (StringUtils.isBlank(txnCod) || StringUtils.isBlank(sgnPar)) {
				throw new HiException("IPSTMIVER have invalid data");
			}
					    		
			// `split` drops trailing empty strings, so "A|B|" gives two fields and "||" gives an
			// empty array, which the next check rejects.
			String[] sgnFields = sgnPar.split("\\|");
			
			if (sgnFields.length == 0) {
				throw new HiException("IPSTMIVER have invalid data");
			}
			this._mercSignInfo.put(txnCod, sgnFields);
		}
		// Guarded so the map is only turned into text when debug output is on.
		if(this._log.isDebugEnabled()){
			this._log.debug(this._mercSignInfo);
		}
			
		
	}

	/**
	 * Prints each piece of a '|' split; a name with no bar yields one element, printed as
	 * "0:BILL_AMT".
	 */
	public static void main(String[] args) {
		String sgnPar = "BILL_AMT";		
		String[] sgnFields = sgnPar.split("\\|");
		for(int i = 0; i < sgnFields.length; i++){
			System.out.println(i + ":" + sgnFields[i]);
		}
	}
}
