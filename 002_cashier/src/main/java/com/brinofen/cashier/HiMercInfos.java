/*
 * Looks up a merchant by id in the "MERC_INFOS" parameter table of the HiParamMain singleton and
 * converts the JSON result to a HiMercInfo with HiJSONUtils.JSON2Merc. get and getFromCache
 * perform identical steps. Any exception from the lookup becomes a HiIPSException with code
 * IPS00006 and the merchant id.
 */
package com.brinofen.cashier;

import com.brinofen.cashier.exception.HiIPSException;
import com.brinofen.cashier.util.HiJSONUtils;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.ics.param.info.HiParamMain;

public class HiMercInfos
  implements HiIPSMessageCode
{
  private Logger _log = null;

  public void setLogger(Logger log)
  {
    this._log = log;
  }

  public HiMercInfos()
  {
    this._log = HiLog.getLogger("IPOS.trc");
  }

  public HiMercInfos(Logger log) {
    this._log = log;
  }

  public HiMercInfo get(String mercId)
    throws HiIPSException
  {
    HiJSONObject mer = null;
    try {
      mer = HiParamMain.getInstance().getParamObject("MERC_INFOS", mercId);
    }
    catch (Exception e)
    {
      // The original exception is dropped here, so callers see only the code and the merchant id.
      throw new HiIPSException("IPS00006", mercId);
    }

    return HiJSONUtils.JSON2Merc(mer);
  }

  public HiMercInfo getFromCache(String mercId)
    throws HiIPSException
  {
    HiJSONObject mer = null;
    try {
      mer = HiParamMain.getInstance().getParamObject("MERC_INFOS", mercId);
    }
    catch (Exception e)
    {
      throw new HiIPSException("IPS00006", mercId);
    }

    return HiJSONUtils.JSON2Merc(mer);
  }
}
