/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.web.common;

import com.brinofen.common.HiForm2Etf;

public class YGForm2Etf extends HiForm2Etf {
	public YGForm2Etf(String dataConvert) {
		super(dataConvert);
	}
}
