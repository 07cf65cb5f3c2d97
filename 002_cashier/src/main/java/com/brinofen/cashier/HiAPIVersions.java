/*
 * Resolves which API version applies to a request by scanning the VERSION_INFOS parameter list.
 * The list comes either from a list held on the instance or from the shared parameter service.
 * Rows must match the version number, type and channel. A merchant-specific row wins over the
 * default-merchant row. The result is wrapped with the highest default version number and a status
 * that reflects the row's state and effective date.
 */
package com.brinofen.cashier;

import com.brinofen.cashier.exception.HiIPSException;
import com.brinofen.cashier.util.HiJSONUtils;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.ics.param.info.HiParamMain;

import java.util.Calendar;
import java.util.Enumeration;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;

public class HiAPIVersions
  implements HiIPSMessageCode
{
  /**
   * Merchant number marking a default row that applies to any merchant without its own row.
   */
  private static final String DEFAULT_MERC_ID = "999999999";
  private Logger _log = null;

  /**
   * Never assigned in this class, so get always goes through getFromCache.
   */
  private HiJSONObject _list = null;

  public HiAPIVersions(Logger log)
  {
    this._log = log;
  }

  public void setLogger(Logger log)
  {
    this._log = log;
  }

  public HiAPIVersions()
  {
    this._log = HiLog.getLogger("IPOS.trc");
  }

  public HiAPIVersionWraper get(String verNo, String mercId, String txnCod, String channel)
    throws HiIPSException
  {
    if (this._list == null) {
      return getFromCache(verNo, mercId, txnCod, channel);
    }

    return get(verNo, mercId, txnCod, channel, this._list);
  }

  /**
   * Any exception from the parameter service, including the one thrown for a null list, is
   * rethrown as IPS00003 carrying the merchant id.
   */
  public HiAPIVersionWraper getFromCache(String verNo, String mercId, String txnCod, String channel)
    throws HiIPSException
  {
    HiJSONObject versions = null;
    try {
      versions = HiParamMain.getInstance().getParam("VERSION_INFOS");
      if (versions == null) {
        this._log.info("VERSION_INFOS not found! please start the param service");
        throw new HiIPSException("IPS00003", mercId);
      }
    }
    catch (Exception e)
    {
      throw new HiIPSException("IPS00003", mercId);
    }

    if (versions != null) {
      this._log.info("version_infos has been found!");
    }

    return get(verNo, mercId, txnCod, channel, versions);
  }

  /**
   * Returns null when no row matches and no default row exists. The fourth argument is compared
   * with each row's type, not a transaction code.
   */
  public HiAPIVersionWraper get(String verNo, String mercId, String type, String channel, HiJSONObject versions)
  {
    if (this._log.isDebugEnabled()) {
      this._log.debug(String.format("[%s][%s][%s]", verNo, mercId, type));
    }

    Calendar calendar = Calendar.getInstance();
    String today = DateFormatUtils.format(calendar.getTime(), "yyyyMMdd");

    HiAPIVersion defaultVersion = null;

    HiAPIVersion version = null;
    boolean found = false;
    HiAPIVersionWraper wraper = new HiAPIVersionWraper();
    // Scans every row. A default row seen after another default row replaces it, but the first
    // merchant-specific match stops the scan.
    for (Enumeration e = versions.elements(); e.hasMoreElements(); ) {
      HiJSONObject obj = (HiJSONObject)e.nextElement();

      version = HiJSONUtils.JSON2Version(obj);

      if ((!StringUtils.equalsIgnoreCase(version.getVerNo(), verNo)) || 
        (!StringUtils.equalsIgnoreCase(version.getType(), type)) || 
        (!StringUtils.equalsIgnoreCase(version.getChannel(), channel)))
      {
        continue;
      }

      this._log.info(version);

      // 商户号 999999999 表示默认版本
      if (StringUtils.equalsIgnoreCase(version.getMercId(), DEFAULT_MERC_ID)) {
        defaultVersion = version;
      }
      else if (StringUtils.equalsIgnoreCase(version.getMercId(), mercId)) {
        found = true;
        wraper.setVersion(version);
        break;
      }
    }

    if ((!found) && (defaultVersion == null)) {
      return null;
    }
    // Computed only after a match is known, so an unmatched request never scans the list a second
    // time.
    String lastVersion = getLastedVersion(versions);
    this._log.debug("lastVersion=" + lastVersion);

    if (!found) {
      wraper.setVersion(defaultVersion);
      this._log.debug("Set the DefaultVersion.");
    }
    // After setVersion, which would replace it with the row's own number.
    wraper.setLastVersion(lastVersion);

    version = wraper.getVersion();

    if (version == null)
      return null;
    // A status of "0" marks the version DISABLE_VERSION, but the date check below runs afterwards
    // and can overwrite it with UNENABLE_VERSION.
    if ("0".equals(version.getSts())) {
      this._log.warn(version + " 失效");
      wraper.setStatus(HiAPIVersionWraper.DISABLE_VERSION);
    }

    if (StringUtils.isNotBlank(version.getValDT())) {
      // Both strings are eight-digit yyyyMMdd, so string order equals date order. A negative
      // result means the effective date lies after today.
      int c = today.compareTo(version.getValDT());
      if (c < 0) {
        this._log.warn(version + " 未生效");
        wraper.setStatus(HiAPIVersionWraper.UNENABLE_VERSION);
      }
    }

    return wraper;
  }

  /**
   * Returns the greatest version number among default-merchant rows, or "" if there are none. Rows
   * for specific merchants are ignored.
   */
  public String getLastedVersion(HiJSONObject versions)
  {
    String lastedVersion = "";
    for (Enumeration e = versions.elements(); e.hasMoreElements(); ) {
      HiJSONObject jversion = (HiJSONObject)e.nextElement();

      HiAPIVersion version = HiJSONUtils.JSON2Version(jversion);
      if (!DEFAULT_MERC_ID.equalsIgnoreCase(version.getMercId())) {
        continue;
      }
      if (lastedVersion == null)
        lastedVersion = version.getVerNo();
      else if (lastedVersion.compareTo(version.getVerNo()) < 0) {
        lastedVersion = version.getVerNo();
      }

    }

    return lastedVersion;
  }
}
