/*
 * Looks up a merchant's record by id in the MERC_INFOS table of the parameter singleton and
 * converts the JSON object into an MrMercInfo. Both methods turn any exception from the lookup
 * into MrIPSException IPS00006 carrying the merchant id. Only get also raises that error when no
 * record is found; getFromCache hands the lookup result straight to the converter.
 */
package com.aldalin.ecp.app.cashier;

import com.aldalin.ecp.app.cashier.exception.MrIPSException;
import com.aldalin.ecp.app.cashier.util.MrJSONUtils;
import com.yuangou.ecp.bp.bpservice.param.info.YGParamMain;
import com.yuangou.ecp.bp.core.common.yglog4j.Logger;
import com.yuangou.ecp.bp.core.common.yglog4j.YGLogger;
import com.yuangou.ecp.bp.core.json.YGJSONObject;

/**
 * 商户信息
 * 1,获取商户信息
 */
public class MrMercInfos implements MrIPSMessageCode {
	private Logger _log = null;
	public void setLogger(Logger log) {
		_log = log;
	}
	public MrMercInfos() {
		_log = YGLogger.getLogger("IPOS.trc");
	}
	public MrMercInfos(Logger log) {
		_log = log;
	}
	
	/**
	 * 获取商户信息
	 * @param mercId 商户号
	 * */
	public MrMercInfo get(String mercId) throws MrIPSException {
		YGJSONObject mer=null;
		try{
			mer = YGParamMain.getInstance().getParamObject("MERC_INFOS",mercId);
		}catch(Exception e){
			throw new MrIPSException("IPS00006", mercId);
		}

		if(null==mer)
			throw new MrIPSException("IPS00006", mercId);
		return  MrJSONUtils.JSON2Merc(mer);
	}
	
	public MrMercInfo getFromCache(String mercId) throws MrIPSException {
		YGJSONObject mer=null;
		try{
			mer = YGParamMain.getInstance().getParamObject("MERC_INFOS",mercId);
		}catch(Exception e){
			throw new MrIPSException("IPS00006", mercId);
		}

		return  MrJSONUtils.JSON2Merc(mer);
	}
	
}
