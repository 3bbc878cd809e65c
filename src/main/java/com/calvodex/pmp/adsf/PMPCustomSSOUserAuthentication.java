/*
 * Rewrites an SSO ticket's login and domain names before the account lookup and records the
 * outcome in the session. For domain tickets with AD auth enabled, LOGIN_NAME_PATTERN and
 * DOMAIN_NAME_PATTERN are filled with the uppercased flat domain and the login name. The original
 * names are saved as LOGIN_NAME_WITHOUT_PATTERN and DOMAIN_NAME_WITHOUT_PATTERN for
 * PMPCustomSSOAuthenticator.setSessionAttributes. Non-domain tickets only get the active-user
 * check.
 */
package com.calvodex.pmp.adsf;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.utils.UserUtils;
import com.calvodex.ads.fw.domain.ADSDomainHandler;
import com.calvodex.ads.fw.sso.CustomSSOUserAuthentication;
import com.calvodex.ads.fw.sso.cookie.SSOutHandler;
import com.calvodex.ads.fw.sso.cookie.Ticket;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PMPCustomSSOUserAuthentication implements CustomSSOUserAuthentication {

	private static Logger out = Logger.getLogger(PMPCustomSSOUserAuthentication.class.getName());

	private boolean isADUserAuthEnable() {
		return "true".equalsIgnoreCase(PMPUtils.getConfiguration("ISADENABLED"));
	}

	/**
	 * A locked user gets isUserActive false and an empty loginName. The thrown exception is caught
	 * and logged below, so the emptied ticket and the session flag are the only signals passed on.
	 */
	public void setUserDomainNamePattern(Ticket ticketObj, HttpServletRequest request) {
		try {
			if(ticketObj.isDomainAuthentication) {
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "isFromCustomSSO", "true");
			if(isADUserAuthEnable()) {
				String loginNamePattern = CommonUtil.getProductParamValue("LOGIN_NAME_PATTERN");
				String domainNamePattern = CommonUtil.getProductParamValue("DOMAIN_NAME_PATTERN");
				String flatDomainName = ADSDomainHandler.getDomainFlatName(ticketObj.domainName);
				if (loginNamePattern != null) {
					// Example: with pattern DOMAIN_NAME\LOGIN_NAME, flat name corp and login jdoe,
					// the result is CORP\jdoe, which is checked for activity and then replaces
					// ticketObj.loginName.
					loginNamePattern = loginNamePattern.contains("DOMAIN_NAME")
							? loginNamePattern.replaceAll("DOMAIN_NAME", flatDomainName.toUpperCase())
							: loginNamePattern;
					loginNamePattern = loginNamePattern.contains("LOGIN_NAME")
							? loginNamePattern.replace("LOGIN_NAME", ticketObj.loginName)
							: loginNamePattern;
					PasstrixliteUtil.setSessionDataTypeAttribute(request, "LOGIN_NAME_WITHOUT_PATTERN", ticketObj.loginName);
					boolean isActive = UserUtils.isActiveUser(loginNamePattern);
					if (!isActive) {
						PasstrixliteUtil.setSessionDataTypeAttribute(request, "isUserActive", "false");
						ticketObj.loginName = "";
						throw new Exception("User" + loginNamePattern + " has been locked.");
					} else {
						PasstrixliteUtil.setSessionDataTypeAttribute(request, "isUserActive", "true");
					}
					ticketObj.loginName = loginNamePattern;
				}
				if (domainNamePattern != null) {
					domainNamePattern = domainNamePattern.contains("DOMAIN_NAME")
							? domainNamePattern.replaceAll("DOMAIN_NAME", flatDomainName.toUpperCase())
							: domainNamePattern;
					// The original domain is saved before ticketObj.domainName is overwritten with
					// the filled pattern.
					PasstrixliteUtil.setSessionDataTypeAttribute(request, "DOMAIN_NAME_WITHOUT_PATTERN", SSOutHandler.getDomainName(ticketObj.domainName));
					ticketObj.domainName = domainNamePattern;
				}
			}
		} else {
			boolean isActive = UserUtils.isActiveUser(ticketObj.loginName);
			if (!isActive) {
				String userName = ticketObj.loginName;
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "isUserActive", "false");
				ticketObj.loginName = "";
				throw new Exception("User" + userName + " has been locked.");
			} else {
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "isUserActive", "true");
			}
		}
		}catch(Exception e) {
			out.log(Level.INFO, "Exception in PMPCustomSSOUserAuthentication setUserDomainNamePattern() :", e);
		}
	}
}
