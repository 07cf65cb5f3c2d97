/*
 * Stand-in for the platform's form reader (no registry serves the platform): copies every request
 * parameter into the tree, upper-casing the names unless told to keep them.
 */
package com.brinofen.common;

import com.brinofen.message.HiETF;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class HiForm2Etf {
	private boolean _ignoreCase = true;

	public HiForm2Etf(String dataConvert) {
	}

	public void setIgnoreCase(boolean ignoreCase) {
		_ignoreCase = ignoreCase;
	}

	public void process(HttpServletRequest request, HiETF root) {
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			root.setChildValueBase(_ignoreCase ? name.toUpperCase() : name, request.getParameter(name));
		}
	}
}
