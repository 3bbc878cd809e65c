/*
 * Wraps a request so that its parameters come from a private copy of the original map, and every
 * parameter getter reads that copy. An extra map passed to the constructor overrides entries of
 * the same name.
 */
package com.calvodex.pmp.adsf;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class PMPCutomHttpServletRequestWrapper extends HttpServletRequestWrapper {

	private static final Logger LOGGER = Logger.getLogger(PMPCutomHttpServletRequestWrapper.class.getName());
	private HttpServletRequest request;
	private Map<String, String[]> modifiedParameters;
	
	public PMPCutomHttpServletRequestWrapper(HttpServletRequest request) {
		super(request);
		modifiedParameters = new HashMap<>(request.getParameterMap());
		this.request = request;
	}
	
	public PMPCutomHttpServletRequestWrapper(HttpServletRequest request,Map<String, String[]> parameter) {
		super(request);
		modifiedParameters = new HashMap<>(request.getParameterMap());
		modifiedParameters.putAll(parameter);
		this.request = request;
	}
	
	@Override
	public String getParameter(String name) {
		// Only the first value is returned; a missing or empty array yields null.
		String []values = modifiedParameters.get(name);
		return ((values != null && values.length > 0) ? values[0] : null);
	}
	
	@Override
	public Map<String, String[]> getParameterMap(){
		// Callers get a read-only view, so parameters can be added only through the constructor.
		return Collections.unmodifiableMap(modifiedParameters);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(modifiedParameters.keySet());
	}

	@Override
	public String[] getParameterValues(String name) {
		return modifiedParameters.get(name);
	}

}
