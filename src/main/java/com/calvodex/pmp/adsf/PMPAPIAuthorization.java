/*
 * Authorizes REST API calls by URI: dashboard, URI-response and license-manager requests are
 * checked against the caller's account and feature roles, while any other URI is allowed through.
 * isAuthorized reads userName and domainName from the request. When isProductUser is true, it
 * swaps the domain for the ADS_AUTHENTICATION marker, then delegates to isUserAuthorized. That
 * method rewrites AD names with the configured login and domain patterns before it looks up the
 * user id, role and account. A refusal surfaces as an exception carrying a code string, never as a
 * false return from isAuthorized.
 */
package com.calvodex.pmp.adsf;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.api.RestAPIAuthorization;
import com.calvodex.ads.fw.authentication.ADSAuthenticator;
import com.calvodex.ads.fw.domain.ADSDomainHandler;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("all")
public class PMPAPIAuthorization implements RestAPIAuthorization {

	private Logger logger = Logger.getLogger("ADSLogger");

	@Override
	public boolean isAuthorized(HttpServletRequest request) throws Exception {
		String requestAPI = request.getRequestURI();
		String userName = request.getParameter("userName");
		String domainName = request.getParameter("domainName");
		String isProductUser = request.getParameter("isProductUser");
		// A product user is marked by the ADS_AUTHENTICATION domain value, which isUserAuthorized
		// uses to skip flat-name resolution and both name patterns.
		if("true".equalsIgnoreCase(isProductUser)){
			domainName = ADSAuthenticator.ADS_AUTHENTICATION;
		}
		logger.log(Level.INFO, "Inside PMPAPIAuthorization - isAuthorized method");
		logger.log(Level.INFO, "requestAPI " + requestAPI);
		logger.log(Level.INFO, "userName " + userName);
		logger.log(Level.INFO, "domainName " + domainName);
		// Dashboard and URI-response calls must carry their own required parameter (params or
		// operation) before the role check runs. These two branches exclude each other, but
		// LicenseMgr is tested separately below, so a URI containing one of these paths and the
		// license path gets both checks.
		if (requestAPI.contains("/RestAPI/GetDashboard")) {
			if (request.getParameter("params") == null) {
				throw new Exception("00000009");
			}
			if (!isUserAuthorized(requestAPI, userName.trim(), domainName.trim())) {
				throw new Exception("00000008");
			}
		} else if (requestAPI.contains("/RestAPI/GetURIResponse")) {
			String operation = request.getParameter("operation");
			if (operation == null) {
				throw new Exception("00000009");

			}
			if (!isUserAuthorized(requestAPI, userName.trim(), domainName.trim())) {
				throw new Exception("00000008");
			}
		}
		if (requestAPI.contains("/RestAPI/LicenseMgr")) {
			if (!isUserAuthorized(requestAPI, userName.trim(), domainName.trim())) {
				throw new Exception("00000008");
			}
		}
		// Reached both when every applicable check passed and when the URI matched none of the
		// checked paths.
		return true;
	}
	
	/**
	 * Returns true only when AD auth is enabled or the caller is a product user, and the matching
	 * role rule holds; otherwise it returns false. Any exception inside, including the lock
	 * exceptions thrown here, is replaced by code 00000013 when the user was found inactive and by
	 * 00000004 otherwise, so the original message is lost.
	 */
	private boolean isUserAuthorized(String requestAPI, String userName, String domainName) throws Exception{
		boolean isUserAuthorized = false;
		boolean isUserActive = true;
		try{
		if(domainName.equals(ADSAuthenticator.ADS_AUTHENTICATION)) {
			boolean isActive = UserUtils.isActiveUser(userName);
			if(!isActive) {
				isUserActive = false;
				throw new Exception("User" + userName + " has been locked.");
			}
		}
		if("true".equalsIgnoreCase(PMPUtils.getConfiguration("ISADENABLED")) || domainName.equals(ADSAuthenticator.ADS_AUTHENTICATION)) {
			String loginNamePattern = CommonUtil.getProductParamValue("LOGIN_NAME_PATTERN");
			String domainNamePattern = CommonUtil.getProductParamValue("DOMAIN_NAME_PATTERN");
			String domainFlatName = domainName.equals(ADSAuthenticator.ADS_AUTHENTICATION) ? domainName : ADSDomainHandler.getDomainFlatName(domainName);
			domainName = domainName.equals(ADSAuthenticator.ADS_AUTHENTICATION) ? domainName : domainFlatName;
			// Example: with pattern DOMAIN_NAME\LOGIN_NAME, flat domain corp and user jdoe, the
			// result is CORP\jdoe. That name is checked for activity and then replaces userName
			// for the id and account lookups that follow.
			if(loginNamePattern != null && !domainName.equals(ADSAuthenticator.ADS_AUTHENTICATION)) {
				loginNamePattern = loginNamePattern.contains("DOMAIN_NAME") ? loginNamePattern.replaceAll("DOMAIN_NAME", domainName.toUpperCase()) : loginNamePattern;
				loginNamePattern = loginNamePattern.contains("LOGIN_NAME") ? loginNamePattern.replace("LOGIN_NAME", userName) : loginNamePattern;
				boolean isActive = UserUtils.isActiveUser(loginNamePattern);
				if(!isActive) {
					isUserActive = false;
					throw new Exception("User" + loginNamePattern + " has been locked.");
				}
				userName = loginNamePattern;
			}
			if(domainNamePattern != null && !domainName.equals(ADSAuthenticator.ADS_AUTHENTICATION)) {
				domainNamePattern = domainNamePattern.contains("DOMAIN_NAME") ? domainNamePattern.replaceAll("DOMAIN_NAME", domainName.toUpperCase()) : domainNamePattern;
				domainName = domainNamePattern;
			}
			Long userId = PersistenceHandler.getUserId(userName);
			String userRole = PMPUserUtil.getUserRole(userId);
			// AD users whose role is Password User are refused before any feature-role check;
			// product users skip this test.
			if(!domainName.equals(ADSAuthenticator.ADS_AUTHENTICATION) && "Password User".equalsIgnoreCase(userRole)){
				return isUserAuthorized;
			}
			// The account must exist under the System service and the domain as possibly rewritten
			// by the pattern. Its presence is only required for URIs other than dashboard and
			// license.
			DataObject accountDO = AuthDBUtil.getAccountDO(userName, "System", domainName);
			boolean isUserAvailable = accountDO != null && accountDO.containsTable("AaaAccount");
			// Dashboard needs the Dashboard feature role and LicenseMgr the License feature role.
			// Every other URI reaching here needs an existing account plus the ME_Integration
			// role.
			if( (requestAPI.contains("/RestAPI/GetDashboard") && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Dashboard").roleName)) || (requestAPI.contains("/RestAPI/LicenseMgr") && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("License").roleName))) {
				isUserAuthorized = true;
			} else if(!(requestAPI.contains("/RestAPI/GetDashboard") || requestAPI.contains("/RestAPI/LicenseMgr")) && isUserAvailable) {
				if(userId != null && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ME_Integration").roleName)) {
					isUserAuthorized = true;
				}
			}
		}
		}catch(Exception ex){
			if(!isUserActive){
				throw new Exception("00000013");
			}
			throw new Exception("00000004");
		}
		return isUserAuthorized;
	} 
	
	public void cleanupTask(HttpServletRequest request, HttpServletResponse response) {
	}
}
