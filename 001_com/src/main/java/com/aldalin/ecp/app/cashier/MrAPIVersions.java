/*
 * Finds the API version row for a version number, merchant, type and channel among JSON rows,
 * taken from the held _list or from the "VERSION_INFOS" parameter. A row for the requested
 * merchant wins; otherwise a row for the shared default merchant id is used. The result is wrapped
 * together with the greatest default-merchant version number. Its status is then set from the
 * row's sts and validity date.
 */
package com.aldalin.ecp.app.cashier;

import com.aldalin.ecp.app.cashier.exception.MrIPSException;
import com.aldalin.ecp.app.cashier.util.MrJSONUtils;
import com.yuangou.ecp.bp.bpservice.param.info.YGParamMain;
import com.yuangou.ecp.bp.core.common.yglog4j.Logger;
import com.yuangou.ecp.bp.core.common.yglog4j.YGLogger;
import com.yuangou.ecp.bp.core.json.YGJSONObject;

import java.util.Calendar;
import java.util.Enumeration;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;

public class MrAPIVersions implements MrIPSMessageCode {

	/**
	 * Merchant id that marks rows shared by every merchant; they are used when no
	 * merchant-specific row matches, and they alone feed getLastedVersion.
	 */
	private static final String DEFAULT_MERC_ID = "999999999";
	private Logger _log = null;
	private YGJSONObject _list = null;

	public MrAPIVersions(Logger log) {
		_log = log;
	}

	public void setLogger(Logger log) {
		_log = log;
	}

	public MrAPIVersions() {
		_log = YGLogger.getLogger("IPOS.trc");
	}

	public MrAPIVersionWraper get(String verNo, String mercId, String txnCod, String channel)
			throws MrIPSException {
		// _list starts null, so the lookup goes to the parameter service unless a list is held.
		if (_list == null) {
			return getFromCache(verNo, mercId, txnCod, channel);
		} else {
			return get(verNo, mercId, txnCod, channel, _list);
		}
	}

	public MrAPIVersionWraper getFromCache(String verNo, String mercId, String txnCod, String channel) throws MrIPSException {
		YGJSONObject versions = null ;
		try {
			versions = YGParamMain.getInstance().getParam("VERSION_INFOS");
			// A missing parameter is logged and answered like a failed read.
			if (versions == null) {
				_log.info("VERSION_INFOS not found! please start the param service");
				throw new MrIPSException("IPS00003", mercId);
			}
		} catch (Exception e) {
			// Any failure in the read, including the MrIPSException thrown just above, ends as a
			// new MrIPSException with code IPS00003 and the merchant id.
			throw new MrIPSException("IPS00003", mercId);
		}
		if (versions != null) {
			_log.info("version_infos has been found!");
		}		
		return get(verNo, mercId, txnCod, channel, versions);
	}

	/**
	 * read the version info for the merchant,
	 * falling back to the default version info
	 * 
	 * @param verNo
	 * @param mercId
	 * @param type
	 * @param channel
	 * @param versions
	 * @return the wrapped version, or null if none matches
	 */
	public MrAPIVersionWraper get(String verNo, String mercId, String type, String channel, YGJSONObject versions) {
		if (_log.isDebugEnabled()) {
			_log.debug(String.format("[%s][%s][%s]", verNo, mercId, type));
		}
		Calendar calendar = Calendar.getInstance();
		// Fixed-width yyyyMMdd, so comparing it as a string against the row's validity date gives
		// date order.
		String today = DateFormatUtils.format(calendar.getTime(),
				"yyyyMMdd");

		MrAPIVersion defaultVersion = null;
		MrAPIVersion version = null;
		boolean found = false;
		MrAPIVersionWraper wraper = new MrAPIVersionWraper();
		Enumeration e = versions.elements();
		while (e.hasMoreElements()) {
			YGJSONObject obj = (YGJSONObject) e.nextElement();
			version = MrJSONUtils.JSON2Version(obj);
			// Version, type and channel must all match, ignoring case; StringUtils treats two
			// nulls as equal here.
			if (!StringUtils.equalsIgnoreCase(version.getVerNo(), verNo)){
				continue;
			}
			if (!StringUtils.equalsIgnoreCase(version.getType(), type)) {
				continue;
			}
			if (!StringUtils.equalsIgnoreCase(version.getChannel(), channel)) {
				continue;
			}
			_log.info(version);
			// A default row is remembered and the scan goes on, so the last matching default row
			// is kept; a row for the requested merchant stops the scan at once.
			if (StringUtils.equalsIgnoreCase(version.getMercId(), DEFAULT_MERC_ID)) {
				defaultVersion = version;
			} else if (StringUtils.equalsIgnoreCase(version.getMercId(),
					mercId)) {//如果指定了私有版本,则取私有版本信息
				found = true;
				wraper.setVersion(version);
				break;
			} 
		}
		if (!found && defaultVersion == null) {
			return null;
		}

		// get the lasted version.
		String lastVersion = getLastedVersion(versions);
		_log.debug("lastVersion=" + lastVersion);
		if (!found) {
			wraper.setVersion(defaultVersion);
			_log.debug("Set the DefaultVersion.");
		}
		// After setVersion, which would replace it with the row's own number.
		wraper.setLastVersion(lastVersion);

		version = wraper.getVersion();
		if (version == null) {
			return null;
		}
		// Status "0" marks the row as disabled.
		if ("0".equals(version.getSts())) {
			_log.warn(version + " 失效");
			wraper.setStatus(MrAPIVersionWraper.DISABLE_VERSION);
		}
		if (StringUtils.isNotBlank(version.getValDT())) {
			// A validity date later than today gives c < 0, so the status becomes
			// UNENABLE_VERSION; this check runs after the status one and overwrites
			// DISABLE_VERSION.
			int c = today.compareTo(version.getValDT());
			if (c < 0) {
				_log.warn(version + " 未生效");
				wraper.setStatus(MrAPIVersionWraper.UNENABLE_VERSION);
			}
		}
		return wraper;
	}

	/**
	 * Scans only default-merchant rows and keeps the greatest verNo by String.compareTo, so "9"
	 * ranks above "10". The start value "" sorts below any non-empty number. The result stays ""
	 * when there is no default row.
	 */
	public String getLastedVersion(YGJSONObject versions) {
		String lastedVersion = "";		
		Enumeration e = versions.elements();
		while (e.hasMoreElements()) {
			YGJSONObject jversion = (YGJSONObject) e.nextElement();
			MrAPIVersion version = MrJSONUtils.JSON2Version(jversion);
			if (!DEFAULT_MERC_ID.equalsIgnoreCase(version.getMercId()))
				continue;
			if (lastedVersion == null) {
				lastedVersion = version.getVerNo();
				continue;
			}
			if (lastedVersion.compareTo(version.getVerNo()) < 0) {
				lastedVersion = version.getVerNo();
			}
		}
		return lastedVersion;
	}
}
